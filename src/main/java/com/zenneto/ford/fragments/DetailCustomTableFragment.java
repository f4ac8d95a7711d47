/*
 * Builds a detail page from a JSON object handed in through FRAGMENT_DATA: a title, optional spot
 * and body text, an optional large image, and one titled list per photo group. onCreateView
 * measures the screen and lets prepareFragmentData fill the header views. It then groups the
 * entries of Files.Photos by the text before "#" in each name and inflates one list block per
 * group. Each block's list is fed by CustomTableListAdapter, which sizes thumbnails from
 * gridViewWidth and loads them through the shared ImageLoader. The large image and every thumbnail
 * report to the same AnimateFirstDisplayListener, so an image URL fades in only the first time it
 * is shown.
 */
package com.zenneto.ford.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.models.FileContent;
import com.zenneto.ford.utils.ButtonOnClickEffect;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.CircularImageView;
import com.zenneto.ford.views.ExtendedScrollView;
import com.zenneto.ford.views.ResizedImageView;
import com.zenneto.ford.views.ResizedListView;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailCustomTableFragment extends Fragment {
    /**
     * Must be assigned before the fragment's view is created; when it is null the fragment returns
     * only the bare inflated layout.
     */
    public JSONObject FRAGMENT_DATA = null;
    /**
     * Maps a group label to its photos in the order they appeared in the JSON array; rebuilt on
     * every onCreateView.
     */
    private HashMap<String, Vector<FileContent>> imagesHashMap = null;
    // Image Loader
    private ImageLoader imageLoader = null;
    /**
     * One listener instance for the whole fragment, so its record of shown URLs spans the big
     * image and every list.
     */
    private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
    private RelativeLayout layout = null;
    private int screenWidth = 0;
    /**
     * Usable width for thumbnails; the adapter reads it, so it must be computed before any list is
     * attached.
     */
    private int gridViewWidth = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(
                R.layout.layout_detail_customtable, null);

        // UIL
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so init runs only when no earlier screen has
        // configured it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(getActivity()));
        }

        // Load Screen Size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Grid Width
        float marginInPixels = getResources().getDimension(
                R.dimen.toolbar_half_margin);
        // Screen width minus the toolbar margin on each side, e.g. 1080 px with a 24 px margin
        // gives 1032 px, and each thumbnail later becomes 1032 / 3 = 344 px square.
        gridViewWidth = (int) (screenWidth - (2 * marginInPixels));

        // Header views are filled before any listener or font work; with no data the method
        // returns the unfilled layout.
        if (!prepareFragmentData()) {
            return layout;
        }

        final ExtendedScrollView scrollDetail = (ExtendedScrollView) layout
                .findViewById(R.id.scrollDetail);

        LinearLayout layoutDetailCustomTable = (LinearLayout) layout
                .findViewById(R.id.layoutDetailCustomTable);

        TextView txtTitle = (TextView) layout
                .findViewById(R.id.txtDetailTitleBig);
        TextView txtDetailSpot = (TextView) layout
                .findViewById(R.id.txtDetailSpot);
        TextView txtDetailText = (TextView) layout
                .findViewById(R.id.txtDetailText);

        final ImageButton btnScrollTop = (ImageButton) layout
                .findViewById(R.id.btnDetailScrollTop);
        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                scrollDetail.smoothScrollTo(0, 0);
            }
        });

        scrollDetail
                .setOnScrollViewListener(new ExtendedScrollView.OnScrollViewListener() {
                    @Override
                    public void onScrollChanged(ExtendedScrollView v, int l,
                            int t, int oldl, int oldt) {
                        // Any scroll movement reveals the button; nothing here hides it again,
                        // even after a scroll back to the top.
                        btnScrollTop.setVisibility(View.VISIBLE);
                    }
                });

        FontTypefaceChanger.OverrideFonts(getActivity(), txtTitle,
                Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailSpot,
                Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailText,
                Constants.FontFaces.Regular);
        ButtonOnClickEffect.ApplyWithAlpha(btnScrollTop);

        // Prepare Files
        try {
            // Assigned before parsing, so if parsing fails part way the half-filled map is
            // abandoned by the early return in the catch block rather than rendered.
            imagesHashMap = new HashMap<String, Vector<FileContent>>();
            JSONObject filesObj = FRAGMENT_DATA.getJSONObject("Files");
            JSONArray photosArr = filesObj.getJSONArray("Photos");
            for (int j = 0; j < photosArr.length(); j++) {
                JSONObject photoObj = photosArr.getJSONObject(j);
                String photoURL = photoObj.getString("URL");
                String photoTempName = photoObj.getString("Name");
                // Names without a "#" belong to no group and are skipped silently.
                if (!photoTempName.contains("#")) {
                    continue;
                }

                // A name such as "Engine#Power" gives group "Engine" and item "Power"; "Engine#"
                // gives an empty item name because the -1 limit keeps trailing empty parts, and in
                // "A#B#C" the part "C" is dropped.
                String photoGroup = photoTempName.split("#", -1)[0];
                String photoName = photoTempName.split("#", -1)[1];

                if (imagesHashMap.containsKey(photoGroup)) {
                    imagesHashMap.get(photoGroup).add(
                                    new FileContent(photoName, photoURL));
                } else {
                    Vector<FileContent> tempItem = new Vector<FileContent>();
                    tempItem.add(new FileContent(photoName,
                            photoURL));
                    imagesHashMap.put(photoGroup, tempItem);
                }
            }
        } catch (Exception e) {
            // Any missing key or wrong type in Files, Photos, URL or Name aborts all grouping: the
            // error is logged, a short toast is shown and no tables are added, while the header
            // stays filled.
            UniversalLogTracker.exceptionFailTracker(getActivity(),
                    getClass(), e);
            e.printStackTrace();
            Toast.makeText(getActivity(), "Dosya okuma hatası.",
                    Toast.LENGTH_SHORT).show();
            return layout;
        }

        // Groups appear in HashMap iteration order, not JSON order; the map is not changed inside
        // the loop, so each toArray call yields the same order and index i picks the same key for
        // the label and the adapter.
        for (int i = 0; i < imagesHashMap.keySet().size(); i++) {
            RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(
                    R.layout.layout_detail_list_customtable, null);

            TextView txtItem = (TextView) layoutItem
                    .findViewById(R.id.txtTitleCustomTable);

            ResizedListView listItem = (ResizedListView) layoutItem
                    .findViewById(R.id.listCustomTable);
            txtItem.setText((String) imagesHashMap.keySet().toArray()[i]);

            listItem.setAdapter(new CustomTableListAdapter(
                    getActivity(), imagesHashMap
                            .get(imagesHashMap.keySet().toArray()[i])));

            FontTypefaceChanger.OverrideFonts(getActivity(), txtItem,
                    Constants.FontFaces.SemiBold);

            // Each block is appended after whatever layoutDetailCustomTable already holds.
            layoutDetailCustomTable.addView(layoutItem);
        }

        return layout;
    }

    /* PREPARE DATA AND UI */
    private boolean prepareFragmentData() {
        // Returns false only when no data was set; every later problem is absorbed and the method
        // still returns true.
        if (FRAGMENT_DATA == null) {
            return false;
        }

        {
            ((TextView) layout.findViewById(R.id.txtDetailTitleBig))
                    .setText(JSONOperators.getString(FRAGMENT_DATA, "Name", ""));
            // The spot and body views are made visible only when their text is non-empty;
            // otherwise their visibility is left as the layout defines it.
            if (JSONOperators.getString(FRAGMENT_DATA, "SpotText", "").length() > 0) {
                ((TextView) layout.findViewById(R.id.txtDetailSpot))
                        .setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.txtDetailSpot))
                        .setText(JSONOperators.getString(FRAGMENT_DATA, "SpotText", ""));
            }
            if (JSONOperators.getString(FRAGMENT_DATA, "Contents", "").length() > 0) {
                 ((TextView) layout.findViewById(R.id.txtDetailText))
                        .setVisibility(View.VISIBLE);
                 ((TextView) layout.findViewById(R.id.txtDetailText))
                        .setText(JSONOperators.getString(FRAGMENT_DATA, "Contents", ""));
            }
            // A missing Images object or BigImage key throws, and the empty catch leaves the big
            // image untouched while the method still reports success.
            try {
                JSONObject imagesObj = FRAGMENT_DATA.getJSONObject("Images");
                String imgDetailCustomTableUrl = imagesObj.getString("BigImage");

                if (imgDetailCustomTableUrl == null) {
                    return true;
                }
                // The literal text "null" is treated like an absent URL, so the image view keeps
                // its layout visibility.
                if (imgDetailCustomTableUrl.equalsIgnoreCase("null")) {
                    return true;
                }

                ResizedImageView imgDetailCustomTable = (ResizedImageView) layout
                        .findViewById(R.id.imgDetailCustomTable);

                imgDetailCustomTable.setVisibility(View.VISIBLE);
                // Uses the ARGB display options, while list thumbnails use the RGB ones.
                imageLoader.displayImage(imgDetailCustomTableUrl,
                        imgDetailCustomTable,
                        ImageOperators.UILParameters
                                .getDisplayImageOptionsARGB(),
                        animateFirstDisplayListener);
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Serves one group's photos to a list; thumbnail width and the image loader are read from the
     * enclosing fragment.
     */
    private class CustomTableListAdapter extends BaseAdapter {

        /*** VARS ***/
        private Activity activity;
        private Vector<FileContent> items = null;

        /*** CONSTRUCTOR ***/
        private CustomTableListAdapter(Activity activity,
                Vector<FileContent> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated only when the list has none to recycle; the thumbnail size is set
            // only here, so recycled rows keep the size they were created with.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.item_detail_customtable, null);

                CircularImageView imgThumb = (CircularImageView) convertView
                        .findViewById(R.id.imgCustomTableThumb);
                // One third of gridViewWidth on each side, so three thumbnails side by side would
                // span the usable width.
                imgThumb.setLayoutParams(new RelativeLayout.LayoutParams(
                      gridViewWidth / 3,
                      gridViewWidth / 3));

                TextView txtText = (TextView) convertView
                        .findViewById(R.id.txtCustomTableText);
                FontTypefaceChanger.OverrideFonts(getActivity(), txtText,
                        Constants.FontFaces.Regular);

                holder = new ViewHolder();
                holder.imgPhoto = imgThumb;
                holder.txtText = txtText;
                holder.url = items.get(position).URL;
                holder.name = items.get(position).name;

                convertView.setTag(holder);
            } else {
                // A recycled row keeps its holder, but url and name must be refreshed from the
                // current position or the row would show the previous item's photo and text.
                holder = (ViewHolder) convertView.getTag();
                holder.url = items.get(position).URL;
                holder.name = items.get(position).name;
            }
            holder.index = position;
            // Each bind asks the loader for the holder's URL; the shared listener decides whether
            // to show the download placeholder and whether to fade in.
            imageLoader.displayImage(holder.url, holder.imgPhoto,
                    ImageOperators.UILParameters.getDisplayImageOptionsRGB(),
                    animateFirstDisplayListener);
            holder.txtText.setText(holder.name);

            return convertView;
        }

        /**
         * Caches the row's views and the data last bound to them; stored as the row view's tag.
         */
        class ViewHolder {
            ImageView imgPhoto = null;
            TextView txtText = null;
            String url = null;
            String name = null;
            int index = 0;
        }
    }

    /* IMAGES BITMAP */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Holds every URI that has completed loading at least once, wrapped in a synchronized list
         * so concurrent access is serialized.
         */
        List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // URIs already displayed skip the placeholder, so a cached image does not flash the
            // download icon before it appears.
            if (!displayedImages.contains(imageUri)) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
                ((ImageView) view)
                        .setImageResource(R.drawable.ic_cloud_download);
            }
        }

        /**
         * Failures show the offline icon whether or not the URI loaded before.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view,
                FailReason failReason) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER);
            ((ImageView) view).setImageResource(R.drawable.ic_cloud_off);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A null bitmap only logs; the view keeps whatever placeholder it had.
            if (loadedImage == null) {
                Log.e("PhotoBitmap", "NULL");
            } else {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only the first successful load of a URI fades in over 500 ms; later loads, e.g.
                // when a row is recycled back to that photo, appear at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(view, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        /**
         * Empties the record, so every URI would show the placeholder and fade in again on its
         * next load.
         */
        public void clear() {
            displayedImages.clear();
        }
    }
}
