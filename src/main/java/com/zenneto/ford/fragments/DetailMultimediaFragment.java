/*
 * Builds a car detail page: title, spot and body text from FRAGMENT_DATA, then one thumbnail grid
 * per photo group and per video group read from DetailHolderActivity's static JSON lists, and,
 * once the 360 detail is loaded, a swipeable color palette read from an XML file in a background
 * task. onCreateView inflates the layout, sizes the grids and the palette pager from the screen
 * width, and fills the text through prepareFragmentData, which must succeed before any grid is
 * built. Tapping a photo publishes its whole group through the static SELECTED_IMAGES_LIST and
 * opens DetailPhotosBigActivity at that index; tapping a video passes its URL and name to
 * DetailVideosBigActivity. onResume starts the palette load and resets SELECTED_IMAGES_LIST, and
 * onDestroy cancels a pending load.
 */
package com.zenneto.ford.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.DetailPhotosBigActivity;
import com.zenneto.ford.DetailVideosBigActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.models.ColorPalette;
import com.zenneto.ford.models.FileContent;
import com.zenneto.ford.utils.ButtonOnClickEffect;
import com.zenneto.ford.utils.FileOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.CircularImageView;
import com.zenneto.ford.views.ExtendedScrollView;
import com.zenneto.ford.views.ResizedGridView;
import com.zenneto.ford.views.ViewPagerWithStates;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

public class DetailMultimediaFragment extends Fragment {

    /**
     * Static, so it outlives this fragment instance; a photo tap sets it to the tapped group just
     * before DetailPhotosBigActivity starts, and every onResume here sets it back to null.
     */
    public static List<FileContent> SELECTED_IMAGES_LIST = null;
    /**
     * Must be assigned before onCreateView runs; when it is null the inflated layout is returned
     * with no text, grids or listeners set up.
     */
    public JSONObject FRAGMENT_DATA = null;
    private AsyncTask<Void, Void, Boolean> processColorsAsync = null;
    /**
     * One inner list per JSON item, in the JSON order; videosList and videoThumbsList are filled
     * by the same loop, so their inner lists pair up by index and have equal sizes.
     */
    private List<List<FileContent>> imagesList = null, videosList = null, videoThumbsList = null;
    private List<String> imagesTitleList = null, videosTitleList = null;
    private ImageLoader imageLoader = null;
    private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
    private RelativeLayout layout = null;
    /**
     * gridViewWidth is the screen width less two toolbar half margins, and each thumbnail cell is
     * a third of it.
     */
    private int screenWidth = 0, gridViewWidth = 0;
    //Color Palette
    private static boolean isColorPaletteReversed = false;
    /**
     * Stays -1 until prepareFragmentData reads PageID; it forms the palette XML path, e.g. 12
     * gives "CarData_12/Colors/colorPalette.xml".
     */
    private int carID = -1;
    private List<ColorPalette> colorPalettes = null;
    /**
     * Last page chosen in the palette indicator, kept so that rebuilding the adapter on rotate can
     * return to the same color.
     */
    private int colorPaletteIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Get main layout
        layout = (RelativeLayout) inflater.inflate(R.layout.layout_detail_multimedia, null);

        //Initialize image loader
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only on the first fragment
        // that finds it uninitialised.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }

        //Get screen size
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        //Calculate grid view width
        float marginWidth = getResources().getDimension(R.dimen.toolbar_half_margin);
        // Example: a 1080 px wide screen with a 24 px half margin gives 1080 - 48 = 1032, so each
        // cell is 344 px square.
        gridViewWidth = (int) (screenWidth - (2 * marginWidth));

        //Are fragments data ready?
        if (!prepareFragmentData()) return layout;

        final ExtendedScrollView scrollDetail = (ExtendedScrollView) layout.findViewById(R.id.scrollDetail);
        final LinearLayout layoutDetailMultimedia = (LinearLayout) layout.findViewById(R.id.layoutDetailMultimedia);
        final ViewPagerWithStates viewPagerColorPalette = (ViewPagerWithStates) layout.findViewById(R.id.viewPagerDetailColorPalette);
        TextView txtTitle = (TextView) layout.findViewById(R.id.txtDetailTitleBig);
        TextView txtDetailSpot = (TextView) layout.findViewById(R.id.txtDetailSpot);
        TextView txtDetailText = (TextView) layout.findViewById(R.id.txtDetailText);
        TextView txtColorPaletteTitle = (TextView) layout.findViewById(R.id.txtColorPaletteTitle);
        final ImageButton btnScrollTop = (ImageButton) layout.findViewById(R.id.btnDetailScrollTop);

        btnScrollTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollDetail.smoothScrollTo(0, 0);
            }
        });
        // Any scroll shows the button, including a scroll back to the top; nothing in this class
        // hides it again.
        scrollDetail.setOnScrollViewListener(new ExtendedScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ExtendedScrollView v, int l, int t, int oldl, int oldt) {
                btnScrollTop.setVisibility(View.VISIBLE);
            }
        });

        // The palette pager is made square, screen width on both sides, so a color image fills the
        // full width.
        viewPagerColorPalette.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth));

        FontTypefaceChanger.OverrideFonts(getActivity(), txtTitle, Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailSpot, Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailText, Constants.FontFaces.Regular);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtColorPaletteTitle, Constants.FontFaces.SemiBold);

        ButtonOnClickEffect.ApplyWithAlpha(btnScrollTop);

        //Photos, videos
        try {
            // Fresh lists on every onCreateView, so a view rebuilt after returning to this
            // fragment does not add the same sections twice.
            imagesList = new Vector<>();
            videosList = new Vector<>();
            videoThumbsList = new Vector<>();
            imagesTitleList = new Vector<>();
            videosTitleList = new Vector<>();

            // Each photo item adds a title, empty when "Name" is absent, and one inner list from
            // Files.Photos; a missing Files or Photos key throws JSONException, which the catch
            // below handles.
            for (int i = 0; i < DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS.size(); i++) {
                List<FileContent> tempPhotosList = new Vector<>();

                imagesTitleList.add(JSONOperators.getString(DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS.get(i), "Name", ""));

                JSONArray photosArr = DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS.get(i).getJSONObject("Files").getJSONArray("Photos");
                for (int j = 0; j < photosArr.length(); j++) {
                    JSONObject photoObj = photosArr.getJSONObject(j);
                    tempPhotosList.add(new FileContent(photoObj.getString("Name"), photoObj.getString("URL")));
                }
                imagesList.add(tempPhotosList);
            }

            for (int i = 0; i < DetailHolderActivity.CARVIDEOS_DETAIL_ITEMS.size(); i++) {
                videosTitleList.add(JSONOperators.getString(DetailHolderActivity.CARVIDEOS_DETAIL_ITEMS.get(i), "Name", ""));
                List<FileContent> tempVideosList = new Vector<>(), tempVideoThumbsList = new Vector<>();
                JSONObject filesObj = DetailHolderActivity.CARVIDEOS_DETAIL_ITEMS.get(i).getJSONObject("Files");
                JSONArray thumbsArr = filesObj.getJSONArray("Photos"), videosArr = filesObj.getJSONArray("Videos");

                // Thumbnails and videos pair by position and stop at the shorter array: 3 photos
                // and 2 videos give 2 entries, and the third thumbnail is dropped.
                for (int j = 0; j < Math.min(thumbsArr.length(), videosArr.length()); j++) {
                    JSONObject thumbObj = thumbsArr.getJSONObject(j), videoObj = videosArr.getJSONObject(j);
                    tempVideoThumbsList.add(new FileContent(thumbObj.getString("Name"), thumbObj.getString("URL")));
                    tempVideosList.add(new FileContent(videoObj.getString("Name"), videoObj.getString("URL")));
                }

                videosList.add(tempVideosList);
                videoThumbsList.add(tempVideoThumbsList);
            }
        } catch (Exception e) {
            // Any bad or missing entry in either list stops all grids from being built; the
            // failure is logged and tracked, a short toast is shown, and the header text stays.
            UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
            e.printStackTrace();
            Toast.makeText(getActivity(), "Dosya okuma hatas\u0131.", Toast.LENGTH_SHORT).show();
            return layout;
        }

        // Photo sections are added first and video sections after them, each keeping its JSON
        // order.
        for (int i = 0; i < imagesList.size(); i++) {
            RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(R.layout.layout_detail_grid_photos_videos, null);
            TextView txtItem = (TextView) layoutItem.findViewById(R.id.txtTitlePhotosVideos);
            ResizedGridView gridItem = (ResizedGridView) layoutItem.findViewById(R.id.gridPhotosVideos);

            txtItem.setText(imagesTitleList.get(i));
            gridItem.setAdapter(new MultimediaPhotosGridAdapter(getActivity(), imagesList.get(i)));

            FontTypefaceChanger.OverrideFonts(getActivity(), txtItem, Constants.FontFaces.SemiBold);

            layoutDetailMultimedia.addView(layoutItem);
        }

        for (int i = 0; i < videosList.size(); i++) {
            RelativeLayout layoutItem = (RelativeLayout) inflater.inflate(R.layout.layout_detail_grid_photos_videos, null);
            TextView txtItem = (TextView) layoutItem.findViewById(R.id.txtTitlePhotosVideos);
            // Video sections use the same item layout and grid id as photo sections, only with the
            // video adapter.
            GridView gridItem = (GridView) layoutItem.findViewById(R.id.gridPhotosVideos);

            txtItem.setText(videosTitleList.get(i));
            gridItem.setAdapter(new MultimediaVideosGridAdapter(getActivity(), videoThumbsList.get(i), videosList.get(i)));

            FontTypefaceChanger.OverrideFonts(getActivity(), txtItem, Constants.FontFaces.SemiBold);

            layoutDetailMultimedia.addView(layoutItem);
        }

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The palette is loaded only once the holder activity flags the 360 detail as loaded, and
        // again on each later resume, which rebuilds the pager with new pages.
        if (DetailHolderActivity.IS_CAR360_DETAIL_LOADED) {
            new GetColorPaletteDataService().Run();
        }

        // Coming back from the big photo viewer resumes this fragment, so the shared group is
        // cleared after that viewer has closed.
        SELECTED_IMAGES_LIST = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) makes AsyncTask skip onPostExecute, so the finished load never touches the
        // layout of a destroyed fragment.
        if (processColorsAsync != null) {
            processColorsAsync.cancel(true);
            processColorsAsync = null;
        }
    }

    /**
     * Returns false when FRAGMENT_DATA is null or PageID is missing or not an int; PageID is read
     * first, so in that case no text is set at all.
     */
    private boolean prepareFragmentData() {
        if (FRAGMENT_DATA == null) return false;

        try {
            carID = FRAGMENT_DATA.getInt("PageID");

            ((TextView) layout.findViewById(R.id.txtDetailTitleBig)).setText(JSONOperators.getString(FRAGMENT_DATA, "Name", ""));

            // Spot and body text views are made visible only when their strings are non-empty;
            // otherwise they keep the visibility the layout gives them.
            if(JSONOperators.getString(FRAGMENT_DATA, "SpotText", "").length() > 0) {
                ((TextView) layout.findViewById(R.id.txtDetailSpot)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.txtDetailSpot)).setText(JSONOperators.getString(FRAGMENT_DATA, "SpotText", ""));
            }
            if(JSONOperators.getString(FRAGMENT_DATA, "Contents", "").length() > 0) {
                ((TextView) layout.findViewById(R.id.txtDetailText)).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.txtDetailText)).setText(JSONOperators.getString(FRAGMENT_DATA, "Contents", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    // <editor-fold defaultstate="collapsed" desc="Photos / Videos Grid Adapter">
    private class MultimediaPhotosGridAdapter extends BaseAdapter {
        private Activity activity;
        private List<FileContent> items;

        /**
         * Binds one photo group to a grid; the list is kept by reference and later handed as a
         * whole to the big photo viewer.
         */
        private MultimediaPhotosGridAdapter(Activity activity, List<FileContent> items) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new cell is inflated and its thumbnail sized to a third of the grid width; a
            // recycled cell keeps its holder, but its URL and name are overwritten because it last
            // showed another position.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_detail_photos_videos, null);

                CircularImageView imgPhoto = (CircularImageView) convertView.findViewById(R.id.imgPhotoViewThumb);
                imgPhoto.setLayoutParams(new LinearLayout.LayoutParams(gridViewWidth / 3, gridViewWidth / 3));

                holder = new ViewHolder();
                holder.imgPhoto = imgPhoto;
                holder.url = items.get(position).URL;
                holder.name = items.get(position).name;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.url = items.get(position).URL;
                holder.name = items.get(position).name;
            }
            // Updated on every bind so the click listener, which reads the holder when the tap
            // happens, opens the position now shown rather than the one first bound.
            holder.index = position;

            // Every photo goes through the shared listener, which shows a download or failure icon
            // and fades a bitmap in the first time each URL loads.
            imageLoader.displayImage(holder.url, holder.imgPhoto, ImageOperators.UILParameters.getDisplayImageOptionsRGB(), animateFirstDisplayListener);

            // A new listener replaces the old one on each bind, so recycled cells never keep a
            // stale target.
            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole group is shared, not the single photo, and INDEX marks the tapped
                    // one, so the viewer can page through the group.
                    SELECTED_IMAGES_LIST = items;
                    Intent intent = new Intent(activity, DetailPhotosBigActivity.class).putExtra("INDEX", holder.index);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.anim_fade);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imgPhoto;
            int index;
            String url, name;
        }
    }

    private class MultimediaVideosGridAdapter extends BaseAdapter {
        private Activity activity;
        private List<FileContent> thumbItems, videoItems;

        private MultimediaVideosGridAdapter(Activity activity, List<FileContent> thumbItems, List<FileContent> videoItems) {
            this.activity = activity;
            this.thumbItems = thumbItems;
            this.videoItems = videoItems;
        }

        @Override
        public int getCount() {
            // Counts thumbnails; videoItems has the same size by construction, so reading both
            // lists at the same position stays in range.
            return thumbItems.size();
        }

        @Override
        public Object getItem(int position) {
            return thumbItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.item_detail_photos_videos, null);

                CircularImageView imgPhoto = (CircularImageView) convertView.findViewById(R.id.imgPhotoViewThumb);
                imgPhoto.setLayoutParams(new LinearLayout.LayoutParams(gridViewWidth / 3, gridViewWidth / 3));

                holder = new ViewHolder();
                holder.imgPhoto = imgPhoto;
                // The thumbnail URL is what the grid shows, while the video URL and name are only
                // kept for the tap.
                holder.thumbUrl = thumbItems.get(position).URL;
                holder.videoUrl = videoItems.get(position).URL;
                holder.name = videoItems.get(position).name;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.thumbUrl = thumbItems.get(position).URL;
                holder.videoUrl = videoItems.get(position).URL;
                holder.name = videoItems.get(position).name;
            }
            holder.index = position;

            imageLoader.displayImage(holder.thumbUrl, holder.imgPhoto, ImageOperators.UILParameters.getDisplayImageOptionsRGB(), animateFirstDisplayListener);

            holder.imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the video URL and its name go to the player, as NAME and URL extras;
                    // index is not sent.
                    Intent intent = new Intent(activity, DetailVideosBigActivity.class).putExtra("URL", holder.videoUrl).putExtra("NAME", holder.name);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.anim_fade);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView imgPhoto;
            int index;
            String thumbUrl, videoUrl, name;
        }
    }

    /**
     * Remembers which URIs have loaded once: the first load of a URI shows a centred download
     * icon, then fades the bitmap in over 500 ms; later loads of the same URI, such as in recycled
     * cells, skip both. One instance serves both adapters, and its URI list is wrapped in a
     * synchronized list.
     */
    public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            boolean isFirstDisplay = !displayedImages.contains(imageUri);
            if (isFirstDisplay) {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.ic_cloud_download);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            // A failed load always shows the centred cloud-off icon, whether or not the URI loaded
            // before.
            imageView.setImageResource(R.drawable.ic_cloud_off);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is only logged, so the view keeps whatever placeholder it had.
            if (loadedImage == null) {
                Log.e("PhotoBitmap", "NULL");
            } else {
                ImageView imageView = (ImageView) view;
                // FIT_CENTER replaces the CENTER used for the icons so the real image scales to
                // the cell.
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    // The URI is recorded only after a successful load, so a failed URI still gets
                    // the placeholder and fade on its next try.
                    displayedImages.add(imageUri);
                }
            }
        }

        /**
         * Emptying the list makes every URI show the placeholder and fade again on its next load.
         */
        public void clear() {
            displayedImages.clear();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Color Palette Operators">

    public class MultimediaColorPalettePagerAdapter {
        /**
         * The palette list is shared by reference with every page fragment the adapter creates.
         */
        private List<ColorPalette> mItemsList;

        public MultimediaColorPalettePagerAdapter(List<ColorPalette> mItemsList) {
            super();
            this.mItemsList = mItemsList;
        }

        public class GetAdapter extends FragmentStatePagerAdapter {
            /**
             * Used only as a factory holding the list; it is never shown itself, and create gives
             * each position a fresh fragment.
             */
            PageFragment pageFragment = new PageFragment();

            public GetAdapter(FragmentManager fm) {
                super(fm);
                pageFragment.setItems(mItemsList);
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentStatePagerAdapter may drop and ask again for pages, and each request
                // builds a new page for that position over the same list.
                return pageFragment.create(position);
            }

            @Override
            public int getCount() {
                return mItemsList.size();
            }
        }

    }

    /**
     * Static so the system can rebuild it with its no-argument constructor; state that must
     * survive that rebuild has to go in the arguments bundle.
     */
    public static class PageFragment extends Fragment {
        public static final String ARG_PAGE = "page";
        private List<ColorPalette> mItemsList;
        private int mPageNumber;

        /**
         * The page number is stored in the arguments bundle, while the list is only set on the new
         * instance.
         */
        public PageFragment create(int pageNumber) {
            PageFragment fragment = new PageFragment();
            fragment.setItems(mItemsList);
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public void setItems(List<ColorPalette> lst) {
            mItemsList = lst;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments must have been set through create; a PageFragment made any other way has
            // none and fails here.
            mPageNumber = getArguments().getInt(ARG_PAGE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup view = (ViewGroup) li.inflate(R.layout.item_detail_colorpalette, null);

            ImageView imgColor = (ImageView) view.findViewById(R.id.imgColor);
            TextView txtColorSmall = (TextView) view.findViewById(R.id.txtColorSmall);
            TextView txtColorBig = (TextView) view.findViewById(R.id.txtColorBig);

            // mPageNumber indexes the shared list, so it must be below mItemsList.size(). The
            // adapter's getCount keeps it there. A page the system recreates on a restore has no
            // list and stays empty; the palette is loaded again on resume with new pages.
            if (mItemsList == null)
                return view;
            ColorPalette itemColor = mItemsList.get(mPageNumber);
            // The static flag is read when the page view is built, so the rotate button has to
            // rebuild the adapter for the other side to appear.
            if (isColorPaletteReversed)
                imgColor.setImageBitmap(itemColor.getBackImage());
            else
                imgColor.setImageBitmap(itemColor.getFrontImage());
            txtColorBig.setText(itemColor.getBigTitle());
            txtColorSmall.setText(itemColor.getSmallTitle());

            FontTypefaceChanger.OverrideFonts(getActivity(), txtColorBig, Constants.FontFaces.Regular);
            FontTypefaceChanger.OverrideFonts(getActivity(), txtColorSmall, Constants.FontFaces.Regular);

            return view;
        }

        public int getPageNumber() {
            return mPageNumber;
        }
    }

    /**
     * Wraps the palette load: Run starts the background task, which parses the XML off the main
     * thread and then builds the pager on the main thread.
     */
    private class GetColorPaletteDataService {
        @SuppressLint("NewApi")
        private void Run() {
            // Only the presence of this static object gates the load; the colors themselves come
            // from the XML file for this carID.
            if (DetailHolderActivity.CARCOLORPALETTE_DETAIL != null) {
                // A task from an earlier resume is cancelled, as only the newest one is kept.
                if (processColorsAsync != null)
                    processColorsAsync.cancel(true);
                // The thread pool executor lets the load run in parallel instead of waiting behind
                // other AsyncTasks on the default serial executor.
                processColorsAsync = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        private List<ColorPalette> GetColorPaletteData() {
            try {
                List<ColorPalette> colors = new Vector<>();
                // One ColorPalette per color element, with its title, small and big title and
                // image name, all tagged with carID; any failure, such as a missing file, returns
                // null.
                NodeList dataNodes = FileOperators.Xml.ReadHotspotXML("CarData_" + carID + "/Colors/colorPalette.xml").getElementsByTagName("color");

                for (int i = 0; i < dataNodes.getLength(); i++) {
                    ColorPalette model = new ColorPalette();
                    model.setCatalogId(carID);
                    model.setTitle(FileOperators.Xml.GetStringNode(dataNodes.item(i), "title"));
                    model.setSmallTitle(FileOperators.Xml.GetStringNode(dataNodes.item(i), "smallTitle"));
                    model.setBigTitle(FileOperators.Xml.GetStringNode(dataNodes.item(i), "bigTitle"));
                    model.setImageName(FileOperators.Xml.GetStringNode(dataNodes.item(i), "image"));
                    colors.add(model);
                }
                return colors;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private class requestTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                // colorPalettes is written on the worker thread and read on the main thread in
                // onPostExecute and in later taps.
                colorPalettes = GetColorPaletteData();
                return (colorPalettes != null);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Cleared first, so a later onDestroy or Run does not cancel a task that has
                // already finished.
                processColorsAsync = null;

                // On success the palette block is shown and wired up; on failure a short toast is
                // shown and the palette stays as it was.
                if (result) {
                    // Each new load starts on the front images whatever side was showing before.
                    isColorPaletteReversed = false;

                    final ViewPagerWithStates viewPager = (ViewPagerWithStates) layout.findViewById(R.id.viewPagerDetailColorPalette);
                    final CirclePageIndicator viewPagerIndicator = (CirclePageIndicator) layout.findViewById(R.id.viewPagerDetailColorPaletteIndicator);

                    ((RelativeLayout) layout.findViewById(R.id.layoutDetailColorPalette)).setVisibility(View.VISIBLE);
                    ((ImageButton) layout.findViewById(R.id.btnColorPaletteRotate)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isColorPaletteReversed = !isColorPaletteReversed;

                            // A new adapter forces every page to be built again and read the
                            // flipped flag; the saved index then moves the pager back to the color
                            // the user was on.
                            MultimediaColorPalettePagerAdapter adapter = new MultimediaColorPalettePagerAdapter(colorPalettes);
                            viewPager.setAdapter(adapter.new GetAdapter(getFragmentManager()));
                            viewPagerIndicator.setCurrentItem(colorPaletteIndex);
                        }
                    });
                    MultimediaColorPalettePagerAdapter adapter = new MultimediaColorPalettePagerAdapter(colorPalettes);
                    viewPager.setAdapter(adapter.new GetAdapter(getFragmentManager()));

                    // The adapter has to be set before the indicator is bound to the pager.
                    viewPagerIndicator.setViewPager(viewPager);

                    // The listener goes on the indicator because the indicator takes the pager's
                    // page change callback and passes it on.
                    viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            colorPaletteIndex = position;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });

                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            final int action = event.getAction();

                            // While a drag moves inside the palette, the activity's outer detail
                            // pager stops paging so the swipe changes color instead of detail
                            // page; any other touch action turns paging back on.
                            if (action == MotionEvent.ACTION_MOVE)
                                ((ViewPagerWithStates) getActivity().findViewById(R.id.viewPagerDetail)).setPagingEnabled(false);
                            else
                                ((ViewPagerWithStates) getActivity().findViewById(R.id.viewPagerDetail)).setPagingEnabled(true);

                            // Returning false leaves the touch unconsumed, so the palette pager
                            // still handles the swipe itself.
                            return false;
                        }
                    });
                } else
                    Toast.makeText(getActivity(), "Dosya okuma hatas\u0131.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // </editor-fold>
}
