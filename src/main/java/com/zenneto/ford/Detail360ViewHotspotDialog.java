/*
 * Shows the content entries of one hotspot as swipeable pages, each with a title, a text and an
 * optional thumbnail. onCreate reads the hotspot id (required) and the starting page index
 * (optional) from the intent extras, then prepareActivity builds a ViewPager over that hotspot's
 * content list from Detail360ViewActivity.hotSpotList. The list reaches the page fragments through
 * a static field that the adapter's constructor sets, so it must be set before any page is counted
 * or created. Each page fragment reads its position from its arguments and fills its views from
 * that list entry.
 */
package com.zenneto.ford;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.models.HotSpot;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.views.ExtendedFragmentActivity;
import com.zenneto.ford.views.ResizedImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class Detail360ViewHotspotDialog extends ExtendedFragmentActivity{

    /**
     * Stays -1 until read from the extras; if reading fails the activity finishes before it is
     * used.
     */
    private int id = -1;
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        setContentView(R.layout.dialog_360_view_hotspot);

        try {
            // A missing extras bundle throws here and closes the screen with an error toast; a
            // bundle without the key yields 0 rather than an exception.
            id = getIntent().getExtras().getInt("id");
        }catch(Exception e){
            Toast.makeText(this,"Parametre hatası.",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        try {
            // Any failure here is ignored, so the pager opens on page 0.
            index = getIntent().getExtras().getInt("index");
        }catch(Exception e){

        }
        // Tapping anywhere on the root layout closes the screen the same way as the back key.
        findViewById(R.id.layoutRoot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prepareActivity();
    }

    /**
     * Geri tuşuna basıldığında ekranı kapatıyoruz.
     */
    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the exit uses the fade and slide-out animations instead of
        // the default ones.
        overridePendingTransition(R.anim.anim_fade,R.anim.slide_out_right);
    }

    @Override
    protected void prepareActivity() {
        ViewPager hotspotViewFlow = (ViewPager) findViewById(R.id.viewPagerHotspot);
        CirclePageIndicator viewFlowIndicator = (CirclePageIndicator)findViewById(R.id.viewPagerHotspotIndicator);

        // Constructing the outer adapter stores the content list in the static field, and the
        // inner GetAdapter needs that outer instance, hence the qualified new; id must be a valid
        // position in hotSpotList.
        hotspotViewFlow.setAdapter(new HotspotViewflowAdapter(Detail360ViewActivity.hotSpotList.get(id).getContents()).new GetAdapter(getSupportFragmentManager()));
        // Set after the adapter so the page exists; ViewPager clamps an index past the last page
        // to the last one.
        hotspotViewFlow.setCurrentItem(index);

        viewFlowIndicator.setViewPager(hotspotViewFlow);
        // The indicator is made visible only for two or more pages; with one page it keeps the
        // visibility given in the layout.
        if(Detail360ViewActivity.hotSpotList.get(id).getContents().size() > 1)
            viewFlowIndicator.setVisibility(View.VISIBLE);

        ImageView closeButton = (ImageView) findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Hotspot açıklama görünüm ekranı adaptör sınıfı.
     */
    public class HotspotViewflowAdapter {

        /**
         * Constructor metodu.
         * @param contentHotspot Liste.
         */
        public HotspotViewflowAdapter(List<HotSpot.Content> contentHotspot)
        {
            // The field is static, so opening another hotspot dialog replaces the list seen by
            // every page fragment.
            HotspotPageFragment.mContentList = contentHotspot;
        }

        public class GetAdapter extends FragmentStatePagerAdapter {

            /**
             * Used only as a factory, because create is an instance method; the fragment shown is
             * the new one create returns.
             */
            HotspotPageFragment pageFragment = new HotspotPageFragment();
            public GetAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int position) {
                return pageFragment.create(position);
            }

            @Override
            public int getCount() {
                // The page count follows the shared static list, which must match the list the
                // pages read from.
                return HotspotPageFragment.mContentList.size();
            }
        }
    }

    public static class HotspotPageFragment extends Fragment {

        public static final String ARG_PAGE = "page";
        public static List<HotSpot.Content> mContentList = null;
        private int mPageNumber;

        public HotspotPageFragment create(int pageNumber) {
            HotspotPageFragment fragment = new HotspotPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reading the page from the arguments lets a fragment restored by the state pager
            // adapter find its entry again.
            mPageNumber = getArguments().getInt(ARG_PAGE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            HotSpot.Content flowItem = mContentList.get(mPageNumber);
            LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup item = (ViewGroup) inf.inflate(R.layout.item_360_view_hotspot, null);
            TextView hotspotTitle = (TextView) item.findViewById(R.id.txtHotspotTitle);
            TextView hotspotText = (TextView) item.findViewById(R.id.txtHotspotText);
            ResizedImageView hotspotImage = (ResizedImageView) item.findViewById(R.id.imgHotspotImage);

            FontTypefaceChanger.OverrideFonts(getActivity(),hotspotTitle, Constants.FontFaces.SemiBold);
            FontTypefaceChanger.OverrideFonts(getActivity(),hotspotText, Constants.FontFaces.Regular);

            // Content without a type hides the action icon; otherwise it stays as the layout
            // defines it.
            if(flowItem.getType() == null) {
                ImageView imgAction = (ImageView) item.findViewById(R.id.imgHotspotAction);
                imgAction.setVisibility(View.GONE);
            }
            hotspotTitle.setText(flowItem.getTitle());
            hotspotText.setText(flowItem.getText());

            try {
                // Thumbnails are looked up for the current CAR_ID; a null result leaves the image
                // view unchanged, while an exception hides it.
                Bitmap hotspotImageBitmap = flowItem.getThumbImage(getActivity(), Detail360ViewActivity.CAR_ID);
                if(hotspotImageBitmap != null)
                    hotspotImage.setImageBitmap(hotspotImageBitmap);
            }catch(Exception e){
                e.printStackTrace();
                hotspotImage.setVisibility(View.GONE);
            }
            return item;
        }

        public int getPageNumber() {
            return mPageNumber;
        }
    }
}
