/*
 * Builds a category screen from the object that BaseApplication.GetLastContent returns. Its "Name"
 * and "SpotText" fill the two titles. Each entry of its "Pages" array becomes one
 * CategoryPageFragment in a ViewPager with an underline indicator and an "n/total" counter. The
 * first onCreateView creates the static imageLoader and animateFirstDisplayListener, and every
 * CategoryPageFragment uses them to show its image. A page therefore needs this fragment to have
 * built its view first.
 */
package com.zenneto.ford.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.utils.ViewPagerAnimators;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * Set by a page click, or by a caller choosing a nested sub-category, before SubCategoryDialog
     * opens.
     */
    public static JSONObject SELECTED_ITEM = null;

    /**
     * Shared with CategoryPageFragment, which calls displayImage on it; stays null until the first
     * onCreateView here.
     */
    public static ImageLoader imageLoader = null;
    public static AnimateFirstDisplayListener animateFirstDisplayListener = null;
    /**
     * Kept as a field so the page-change listener can reach the counter TextView after
     * onCreateView returns.
     */
    private RelativeLayout layout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so it is configured only if no other code
            // has done so already.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            }
        }
        if (animateFirstDisplayListener == null) {
            animateFirstDisplayListener = new AnimateFirstDisplayListener();
        }

        layout = (RelativeLayout) inflater.inflate(R.layout.layout_category_content, null);
        JSONObject data = BaseApplication.GetLastContent();

        final ViewPager viewPager = (ViewPager) layout.findViewById(R.id.viewPagerCategory);
        final UnderlinePageIndicator viewPagerIndicator = (UnderlinePageIndicator) layout.findViewById(R.id.viewPagerCategoryIndicator);
        FontTypefaceChanger.OverrideFonts(getActivity(), (TextView) layout.findViewById(R.id.txtCategoryTitleBig), Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), (TextView) layout.findViewById(R.id.txtCategoryTitleSmall), Constants.FontFaces.Regular);
        FontTypefaceChanger.OverrideFonts(getActivity(), (TextView) layout.findViewById(R.id.txtCategoryCounter), Constants.FontFaces.ExtraLight);

        ((TextView) layout.findViewById(R.id.txtCategoryTitleBig)).setText(JSONOperators.getString(data, "Name", ""));
        ((TextView) layout.findViewById(R.id.txtCategoryTitleSmall)).setText(JSONOperators.getString(data, "SpotText", ""));

        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
            }
        }

        try {
            // getJSONArray throws JSONException when "Pages" is missing or is not an array. That
            // ends in the catch below with the read-error toast, not the alert.
            final JSONArray pagesArray = data.getJSONArray("Pages");
            if (pagesArray == null) {
                DialogOperators.ShowAlert(getActivity(), "Gösterilecek detay bulunamadı.", Constants.Strings.AppName);
                return layout;
            }
            // With an empty array the alert is shown and the layout is returned with no adapter,
            // so the counter keeps its layout text.
            if (pagesArray.length() == 0) {
                DialogOperators.ShowAlert(getActivity(), "Gösterilecek detay bulunamadı.", Constants.Strings.AppName);
                return layout;
            }
            // CategoryViewPagerAdapter only holds the array; the inner GetAdapter, built through
            // mAdapter.new, is the real pager adapter and reads that array.
            final CategoryViewPagerAdapter mAdapter = new CategoryViewPagerAdapter(pagesArray);
            viewPager.setAdapter(mAdapter.new GetAdapter(getFragmentManager()));
            viewPager.setPageTransformer(false, new ViewPagerAnimators().new ZoomOutPageTransformer());
            // The indicator needs the pager to have an adapter already, so this call has to follow
            // setAdapter.
            viewPagerIndicator.setViewPager(viewPager);

            // setViewPager makes the indicator the pager's own listener, so more callbacks go
            // through the indicator, which forwards them.
            viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // position starts at zero, so the third page shows "3/N". Selecting the first page
                // at start does not fire this, which is why "1/N" is set once after registration.
                @Override
                public void onPageSelected(int position) {
                    ((TextView) layout.findViewById(R.id.txtCategoryCounter)).setText((position + 1) + "/" + pagesArray.length());
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            ((TextView) layout.findViewById(R.id.txtCategoryCounter)).setText("1/" + pagesArray.length());

        } catch (Exception e) {
            // Any failure in building the pager lands here; the user gets a toast, the error is
            // logged, and the partly built layout is still returned.
            Toast.makeText(getActivity(), "Dosya okuma hatası.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
        }
        return layout;
    }

    private class CategoryViewPagerAdapter {

        private JSONArray mItemsArray = null;

        private CategoryViewPagerAdapter(JSONArray itemsArray) {
            mItemsArray = itemsArray;
        }

        /**
         * FragmentStatePagerAdapter keeps only nearby pages alive, so getItem may be called again
         * for the same index as the user swipes back and forth.
         */
        private class GetAdapter extends FragmentStatePagerAdapter {

            /**
             * Used as a factory for create, and returned as is when an entry cannot be read as a
             * JSON object.
             */
            CategoryPageFragment pageFragment = new CategoryPageFragment();

            public GetAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int i) {
                CategoryPageFragment fragment;
                try {
                    // Each call yields a new fragment carrying its page as a JSON string in its
                    // arguments.
                    fragment = pageFragment.create(mItemsArray.getJSONObject(i));
                } catch (JSONException e) {
                    fragment = pageFragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // One pager page per array entry; an array of 4 gives pages 0 to 3.
                return mItemsArray.length();
            }
        }
    }

    /**
     * Shows a download icon while loading, an offline icon on failure, and fades each URI in only
     * the first time it is shown. Static, so the shared instance holds no fragment.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in. The list grows until clear() is called, and contains
         * walks it from the start.
         */
        List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // The cast needs the target view to be an ImageView; any other view throws
            // ClassCastException.
            ImageView imageView = (ImageView) view;
            // CENTER keeps the small placeholder icon at its own size instead of stretching it
            // across the view.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_cloud_download);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_cloud_off);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is only logged, and the view keeps the download icon set in
            // onLoadingStarted.
            if (loadedImage == null)
                Log.e("PhotoBitmap", "NULL");
            else {
                ImageView imageView = (ImageView) view;
                // Brings back fitting for the real image, undoing the CENTER set for the
                // placeholder.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                boolean firstDisplay = !displayedImages.contains(imageUri);
                // Fades in over 500 ms only on the first display of a URI; later displays of the
                // same URI appear at once.
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        /**
         * Afterwards every URI fades in again on its next display.
         */
        public void clear() {
            displayedImages.clear();
        }
    }

}
