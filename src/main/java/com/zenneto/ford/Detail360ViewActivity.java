/*
 * Shows a 36-frame turntable of a car that the user drags to turn, with tappable hotspot markers
 * placed over each frame. onCreate reads the car id, and prepareActivity shows frame 0 and starts
 * a chain of background tasks. The size-ratio task reruns until the layout height gives a nonzero
 * scale. The data task then decodes all 36 frames and parses the hotspot XML, and its
 * onPostExecute builds the markers and attaches the drag listener. Tapping a marker runs a task
 * that steps imageIndex toward that hotspot's stop frame before opening a follow-up screen.
 * imageIndex, turnTableImageArray and asyncProcess are shared between the UI thread and these
 * tasks, and onBackPressed cancels the running task and recycles the frames.
 */
package com.zenneto.ford;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.HotSpotThumbnailType;
import com.zenneto.ford.models.HotSpot;
import com.zenneto.ford.utils.FileOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.services.Services;
import com.zenneto.ford.views.ExtendedToolBarActivity;
import com.zenneto.ford.views.TurntableImageView;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Detail360ViewActivity extends ExtendedToolBarActivity {
    /**
     * Car id used in every file path, by getTurntableImage and the hotspot XML reads; it is -1
     * until onCreate sets it, and being static it is shared by all instances.
     */
    public static int CAR_ID = -1;
    /**
     * Filled on a background thread by GetHotSpotsData; entry i belongs to marker
     * hotSpotImages[i], whose view id is 9000 + i.
     */
    public static List<HotSpot> hotSpotList;
    /**
     * Holds the task most recently started by any Run method, so onBackPressed and
     * HotSpotOnClickService can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> asyncProcess;
    private TextView txtProgressDetail;
    private ProgressBar progressBar;
    /**
     * The 36 turntable frames indexed by imageIndex; null until the data task allocates it, with
     * null entries while frames are still decoding, and set back to null once onBackPressed has
     * recycled them.
     */
    private Bitmap[] turnTableImageArray;
    private ImageView[] hotSpotImages;
    /**
     * Scale from hotspot coordinate space to layout pixels, equal to the layout's measured height
     * divided by 768; for example a 960 px high layout gives 1.25.
     */
    private float sizeRatio = 0;
    /**
     * Current frame in 0..35, written both by the drag listener on the UI thread and by the
     * hotspot turn task on a background thread.
     */
    private int imageIndex = 0;
    private TurntableImageView view360Image;
    private View.OnTouchListener view360ImageTouchListener;
    private ProgressDialog progressDialogPanoramicView = null;
    /**
     * Marker visibilities saved just before a hotspot screen opens, so onResume can restore them
     * on return.
     */
    private int[] lastHotSpotsVisibility = null;
    private Handler showTurntableImageHandler = new Handler(){
        public void handleMessage(Message msg) {
            // This runs on the UI thread for each step of the turn in HotSpotOnClickService and
            // draws the shared imageIndex. A step still queued when onBackPressed has cleared the
            // frames is skipped.
            if (turnTableImageArray == null) {
                return;
            }
            view360Image.setImageBitmap(turnTableImageArray[imageIndex]);
            // Assumes hotSpotImages and hotSpotList have the same length, which prepareHotSpots
            // ensures before any marker can be tapped.
            for (int i = 0; i < hotSpotImages.length; i++) {
                setHotSpotPosition(imageIndex, hotSpotList.get(i).getCoordinates(), hotSpotImages[i]);
            }
        }
    };
    /**
     * Receives one message per decoded frame with msg.what set to the frame index. It redraws
     * frame 0 through makeGrayscaleLoader with a value rising from 0 for frame 0 to 1 for frame 35
     * (1/35 × 35), and advances the progress bar by one toward its maximum of 36.
     */
    private Handler grayscaleTurntableImageHandler = new Handler(){
        public void handleMessage(Message msg) {
            // Messages can still be queued after onBackPressed has recycled or cleared the frames,
            // so frame 0 is checked before it is drawn.
            if(turnTableImageArray != null
                    && turnTableImageArray[0] != null
                    && !turnTableImageArray[0].isRecycled()){
                view360Image.setAlpha(1);
                view360Image.setImageBitmap(ImageOperators.makeGrayscaleLoader(turnTableImageArray[0], (float)1 / 35 * msg.what));
                if(progressBar != null){
                    progressBar.setProgress(progressBar.getProgress() + 1);
                }
            }
        }
    };


    // <editor-fold defaultstate="collapsed" desc="EVENT METHOD OVERRIDE">
    // *******************************************************************************************************
    // ********************************** EVENT METHOD OVERRIDE **********************************
    // *******************************************************************************************************

    // ============================= onCreate =====================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_360view);

        try {
            // Any exception here, including a missing bundle or key, is logged and shown as a
            // toast; the load chain only starts if prepareActivity is reached.
            CAR_ID = DetailHolderActivity.CAR360_DETAIL.getInt("PageID");
            prepareActivity();
        }

        catch (Exception e) {
            e.printStackTrace();
            UniversalLogTracker.exceptionFailTracker(this, getClass(), e);
            Toast.makeText(this, "Dosya okuma hatası.", Toast.LENGTH_LONG).show();
        }
    }


    // ============================= onResume =====================================================
    @Override
    public void onResume() {
        super.onResume();

        // This dialog is shown when the panoramic screen is opened, so it is dismissed when the
        // user comes back.
        if (progressDialogPanoramicView != null) {
            progressDialogPanoramicView.dismiss();
            progressDialogPanoramicView = null;
        }

        // Restores the markers that HotSpotOnClickService hid; the array is cleared afterwards so
        // a later resume does not apply stale values. On the first resume after onCreate it is
        // still null and nothing happens.
        if (lastHotSpotsVisibility != null) {
            for (int i = 0; i < lastHotSpotsVisibility.length; i++) {
                hotSpotImages[i].setVisibility(lastHotSpotsVisibility[i]);
            }

            lastHotSpotsVisibility = null;
        }
    }

    // ============================= onBackPressed ================================================
    @Override
    public void onBackPressed() {
        // cancel(true) interrupts the running task's thread, which ends the sleep loop of a
        // hotspot turn.
        if (asyncProcess != null) {
            asyncProcess.cancel(true);
            asyncProcess = null;
        }

        if (turnTableImageArray != null) {
            // A grayscale copy is shown first, because the current frame is recycled just below
            // while the view still displays it.
            // A frame still being decoded is null; the view then keeps the frame it shows.
            if (turnTableImageArray[imageIndex] != null) {
                view360Image.setImageBitmap(ImageOperators.toGrayscale(turnTableImageArray[imageIndex]));
            }
            // Every decoded frame is released here; skipping this would leave up to 36 bitmaps
            // held until the activity is collected.
            for (Bitmap image : turnTableImageArray) {
                if (image != null && !image.isRecycled()) {
                    image.recycle();
                }
            }
            turnTableImageArray = null;
        }

        finish();
        overridePendingTransition(R.anim.anim_fade, R.anim.anim_fadeout);
        // Requests a collection right after the frames are released.
        System.gc();
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="DECLERATION METHOD">
    // *******************************************************************************************************
    // ********************************** DECLERATION METHOD **********************************
    // *******************************************************************************************************

    // ============================= prepareActivity ===========================================
    @Override
    protected void prepareActivity() {
        // Sets up the loading screen, shows frame 0 decoded on the UI thread so something is
        // visible at once, and starts the size-ratio task that begins the load chain.
        FontTypefaceChanger.OverrideFonts(this, (TextView) findViewById(R.id.txtDetailTitleBig), Constants.FontFaces.ExtraLight);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        // 36 steps match the one increment per decoded frame made by
        // grayscaleTurntableImageHandler.
        progressBar.setMax(36);
        progressBar.setVisibility(View.VISIBLE);

        txtProgressDetail = (TextView) findViewById(R.id.txtProgress);
        FontTypefaceChanger.OverrideFonts(this, txtProgressDetail, Constants.FontFaces.Regular);
        txtProgressDetail.setText("360° görünüm açılıyor...");
        txtProgressDetail.setVisibility(View.VISIBLE);

        view360Image = (TurntableImageView) findViewById(R.id.img360View);

        // This copy of frame 0 is separate from turnTableImageArray, which decodes its own frame 0
        // later.
        view360Image.setImageBitmap(getTurntableImage(imageIndex));

        new GetScreenSizeRatioService().Run();
    }


    // ============================= prepareHotSpots ===========================================
    private boolean prepareHotSpots(final List<HotSpot> hotSpotList) {
        // Builds one marker per hotspot and places it for the current frame, adds all markers to
        // img360Layout, and creates the drag listener that onPostExecute attaches afterwards; it
        // always returns true.
        view360Image.setAlpha(1);

        hotSpotImages = new ImageView[hotSpotList.size()];
        RelativeLayout img360Layout = (RelativeLayout) findViewById(R.id.img360Layout);

        for (int i = 0; i < hotSpotList.size(); i++) {
            ImageView hotSpot = new ImageView(this);
            hotSpot.setImageResource(R.drawable.ic_hotspot_mark);
            hotSpot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            hotSpot.setAdjustViewBounds(true);

            // The 9000 offset lets the click handler recover the hotspot index as id - 9000, e.g.
            // id 9003 opens hotspot 3.
            hotSpot.setId(i + 9000);
            hotSpot.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("ResourceType")
                public void onClick(View view) {
                    new HotSpotOnClickService(view.getId() - 9000).Run();
                }
            });

            hotSpotImages[i] = hotSpot;
            // setHotSpotPosition replaces these params with RelativeLayout params before the view
            // is added, so the margins apply once it joins img360Layout.
            setHotSpotPosition(imageIndex, hotSpotList.get(i).getCoordinates(), hotSpot);
        }

        for (ImageView hotSpot : hotSpotImages) {
            img360Layout.addView(hotSpot);
        }


        // Each 15 px of horizontal drag moves one frame: dragging left advances and dragging right
        // goes back, wrapping 35 to 0 and 0 to 35. For example, a press at x=200 then a move to
        // x=184 gives scrollCount 16, so imageIndex goes up by one and the baseline becomes 184.
        view360ImageTouchListener = new View.OnTouchListener() {
            int scrollCount = 0;
            int x = 0;
            private boolean moving = true;

            public boolean onTouch(View v, MotionEvent event) {
                if (view360Image == null) {
                    return false;
                }

                int x_new = 0;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each new press resets the baseline, so a drag never carries distance
                        // over from the previous gesture.
                        scrollCount = 0;
                        x = (int) event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (moving) {
                            x_new = (int) event.getX();
                            // A positive value means the finger moved left of the baseline.
                            scrollCount = x - x_new;
                            if (scrollCount >= 15) {
                                imageIndex++;
                                if (imageIndex > 35) {
                                    imageIndex = 0;
                                }

                                // After onBackPressed the frames may be recycled; imageIndex has
                                // already moved, but nothing is drawn.
                                if(turnTableImageArray[imageIndex].isRecycled()){
                                    break;
                                }

                                view360Image.setImageBitmap(turnTableImageArray[imageIndex]);
                                for (int i = 0; i < hotSpotImages.length; i++) {
                                    setHotSpotPosition(imageIndex, hotSpotList.get(i).getCoordinates(), hotSpotImages[i]);
                                }
                                scrollCount = 0;
                                // The baseline moves only after a step, so moves smaller than 15
                                // px add up until they reach a step.
                                x = x_new;
                            }

                            else if (scrollCount <= -15) {
                                imageIndex--;
                                if (imageIndex < 0) {
                                    // Going back from frame 0 wraps to the last frame, 35.
                                    imageIndex = 35;
                                }

                                if(turnTableImageArray[imageIndex].isRecycled()){
                                    break;
                                }

                                view360Image.setImageBitmap(turnTableImageArray[imageIndex]);
                                for (int i = 0; i < hotSpotImages.length; i++) {
                                    setHotSpotPosition(imageIndex, hotSpotList.get(i).getCoordinates(), hotSpotImages[i]);
                                }
                                scrollCount = 0;
                                x = x_new;
                            }
                        }
                        break;

                    default:
                        // Actions other than down, up and move, such as a cancel, are reported as
                        // not handled.
                        return false;
                }
                return true;
            }
        };

        return true;
    }

    // ============================= setHotSpotPosition ===========================================
    private void setHotSpotPosition(int index, List<double[]> positions, ImageView image) {
        // positions holds one (x, y) pair per frame, and (0, 0) marks the hotspot as hidden on
        // that frame, so the list needs an entry for every index passed, 0..35.
        if (positions.get(index)[0] == 0 && positions.get(index)[1] == 0) {
            image.setVisibility(View.INVISIBLE);
        } else {
            if(image.getVisibility() != View.VISIBLE){
                image.setVisibility(View.VISIBLE);
            }
            int newXPosition = (int) positions.get(index)[0];
            int newYPosition = (int) positions.get(index)[1];

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The marker is centred on the point: the coordinate is truncated to int, scaled, then
            // half the icon size is subtracted. For example x 400.7 → 400, × 1.25 = 500, minus 40
            // / 2 = 480.
            params.leftMargin = (int) (newXPosition * sizeRatio - (image.getDrawable().getIntrinsicWidth() / 2));
            params.topMargin = (int) (newYPosition * sizeRatio - (image.getDrawable().getIntrinsicHeight() / 2));

            image.setLayoutParams(params);
        }
    }

    // ============================= getTurntableImage ===========================================
    private Bitmap getTurntableImage(int index) {
        // Frame files are named sq_ plus a two-digit index, e.g. 7 gives sq_07 and 12 gives sq_12,
        // and are read with the sample size from DetailHolderActivity.
        String imageName = String.valueOf(index);
        if (index < 10) {
            imageName = "0" + String.valueOf(index);
        }

        imageName = "sq_" + imageName;
        return FileOperators.ReadTurntableSequnce(CAR_ID, imageName, DetailHolderActivity.BITMAP_SAMPLE_SIZE_FOR_HEAP);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="WEB SERVICE PATTERN CODE">
    // *******************************************************************************************************
    // ********************************** WEB SERVICE PATTERN CODE **********************************
    // *******************************************************************************************************
    private class GetScreenSizeRatioService {
        /**
         * Run stores the new task in asyncProcess so onBackPressed can cancel it.
         */
        @SuppressLint("NewApi")
        public void Run() {
            asyncProcess = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class requestTask extends AsyncTask<Void, Void, Boolean> {
            public requestTask() {

            }

            protected Boolean doInBackground(Void... request) {
                Boolean result;

                try {
                    // The view tree and its observer belong to the UI thread, so the listener is
                    // added there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewTreeObserver vto = ((RelativeLayout) findViewById(R.id.img360Layout)).getViewTreeObserver();

                            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // onPreDraw returning false while the ratio is still 0 skips
                                    // that draw pass.
                                    sizeRatio = ((RelativeLayout) findViewById(R.id.img360Layout)).getMeasuredHeight() / 768f;
                                    // Once the ratio is known, each listener added by a retry
                                    // removes itself.
                                    if (sizeRatio != 0) {
                                        ((RelativeLayout) findViewById(R.id.img360Layout)).getViewTreeObserver().removeOnPreDrawListener(this);
                                    }
                                    return sizeRatio != 0;
                                }
                            });
                        }
                    });

                    // This reads the ratio right after handing the listener to the UI thread, so
                    // it is often still 0 here. onPostExecute then starts the service again until
                    // a measure pass has set the ratio.
                    result = (sizeRatio != 0);
                } catch (Exception e) {
                    result = false;
                }

                return result;
            }

            /**
             * On the UI thread, a known ratio moves the chain on to loading frames and hotspot
             * data.
             */
            protected void onPostExecute(Boolean result) {
                if (result) {
                    new GetHotSpotsDataService().Run();
                } else {
                    new GetScreenSizeRatioService().Run();
                }
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="GetHotSpotsDataService">
    // *******************************************************************************************************
    // ******************************************** GetHotSpotsDataService ********************************************
    // *******************************************************************************************************
    private class GetHotSpotsDataService {

        @SuppressLint("NewApi")
        public void Run() {
            asyncProcess = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Builds one HotSpot per index from content_i.xml and data_i.xml under CarData_<id>. It
         * returns null when the count is unreadable, any file is missing or any parse throws, and
         * an empty list when the count is 0.
         */
        private List<HotSpot> GetHotSpotsData() {
            List<HotSpot> resultList;
            HotSpot hotSpotItem;
            List<HotSpot.Content> contentList;
            List<double[]> coordinateList;


            final int hotSpotCount = getHotSpotCount();

            if (hotSpotCount == -1) {
                resultList = null;
            } else if (hotSpotCount == 0) {
                resultList = new Vector<>();
            } else {
                try {
                    resultList = new Vector<>();
                    for (int i = 0; i < hotSpotCount; i++) {
                        hotSpotItem = new HotSpot(CAR_ID);

                        Document contentXml = FileOperators.Xml.ReadHotspotXML("CarData_" + CAR_ID + "/HotPointsContent/content_" + i + ".xml");
                        Document dataXml = FileOperators.Xml.ReadHotspotXML("CarData_" + CAR_ID + "/HotPointsData/data_" + i + ".xml");

                        // A single missing file discards every hotspot already parsed and fails
                        // the whole load.
                        if (contentXml == null || dataXml == null) {
                            return null;
                        }

                        try {
                            // stopAt is read from the first child node of the data XML; a missing
                            // or non-numeric value becomes -1, which the turn task treats as no
                            // turn.
                            hotSpotItem.setStopAt(Integer.parseInt(dataXml.getChildNodes().item(0).getAttributes().getNamedItem("stopAt").getNodeValue()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            hotSpotItem.setStopAt(-1);
                        }

                        NodeList contentNodes = contentXml.getElementsByTagName("content");
                        NodeList dataNodes = dataXml.getElementsByTagName("icon");


                        contentList = hotSpotItem.getContents();
                        for (int j = 0; j < contentNodes.getLength(); j++) {
                            HotSpot.Content content = hotSpotItem.makeContent();

                            content.setTitle(FileOperators.Xml.GetStringNode(contentNodes.item(j), "title"));

                            content.setText(FileOperators.Xml.GetStringNode(contentNodes.item(j), "text"));

                            content.setTypeString(FileOperators.Xml.GetStringNode(contentNodes.item(j), "type"));

                            content.setThumbName(FileOperators.Xml.GetStringNode(contentNodes.item(j), "thumbNailName"));

                            content.setThumbTypeString(FileOperators.Xml.GetStringNode(contentNodes.item(j), "thumbNailType"));

                            content.setFileName(FileOperators.Xml.GetStringNode(contentNodes.item(j), "fileName"));

                            // For an image-sequence thumbnail, the text of each seq element is
                            // added in document order.
                            if (content.getThumbType() == HotSpotThumbnailType.ImageSequence) {
                                NodeList thumbSequenceNodes = ((Element) contentNodes.item(j)).getElementsByTagName("seq");
                                for (int k = 0; k < thumbSequenceNodes.getLength(); k++) {
                                    content.addThumbImageSequence(thumbSequenceNodes.item(k).getTextContent());
                                }
                            }

                            //Çift space ve Tabular karakterleri temizliyoruz.
                            if (content.getTitle() != null) {
                                if (content.getTitle().contains("\t")) {
                                    content.setTitle(content.getTitle().replaceAll("\t", ""));
                                }
                                // Each pass halves runs of spaces, so the loop repeats until none
                                // are left, e.g. "a    b" becomes "a  b" and then "a b".
                                while (content.getTitle().contains("  ")) {
                                    content.setTitle(content.getTitle().replaceAll("  ", " "));
                                }
                            }

                            if (content.getText() != null) {
                                if (content.getText().contains("\t")) {
                                    content.setText(content.getText().replaceAll("\t", ""));
                                }
                                while (content.getText().contains("  ")) {
                                    content.setText(content.getText().replaceAll("  ", " "));
                                }
                            }


                            contentList.add(content);
                        }

                        hotSpotItem.setContents(contentList);


                        // One coordinate pair is taken per icon element in document order, and
                        // setHotSpotPosition indexes them by frame; a non-numeric x or y throws
                        // into the outer catch and the whole list becomes null.
                        coordinateList = new Vector<>();
                        for (int j = 0; j < dataNodes.getLength(); j++) {
                            double[] data = new double[]{
                                    Double.parseDouble(FileOperators.Xml.GetStringNode(dataNodes.item(j), "x")),
                                    Double.parseDouble(FileOperators.Xml.GetStringNode(dataNodes.item(j), "y"))
                            };

                            coordinateList.add(data);
                        }

                        hotSpotItem.setCoordinates(coordinateList);

                        resultList.add(hotSpotItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultList = null;
                }
            }

            return resultList;
        }

        /**
         * Reads the count element of hotpoints.xml; a missing file or a non-integer value gives
         * -1, which GetHotSpotsData treats as failure.
         */
        private int getHotSpotCount() {
            int result = -1;

            Document rawXml = FileOperators.Xml.ReadHotspotXML("CarData_" + CAR_ID + "/hotpoints.xml");
            if (rawXml != null) {
                Services.XmlParser data = new Services(Detail360ViewActivity.this).new XmlParser();
                String resultStr = data.getNodeString(rawXml.getElementsByTagName("count"));
                try {
                    result = Integer.parseInt(resultStr);
                } catch (Exception e) {
                    result = -1;
                }
            }

            return result;
        }

        /**
         * Decodes the 36 frames one after another, sending frame index i to
         * grayscaleTurntableImageHandler after each so the loader can update, and then parses the
         * hotspot data.
         */
        private class requestTask extends AsyncTask<Void, Void, Boolean> {
            public requestTask() {
            }

            protected Boolean doInBackground(Void... request) {
                // The array is published before it is filled, so readers on other threads can see
                // null entries until each frame is decoded.
                turnTableImageArray = new Bitmap[36];
                for (int i = 0; i < 36; i++) {
                    turnTableImageArray[i] = getTurntableImage(i);
                    grayscaleTurntableImageHandler.sendEmptyMessage(i);
                }

                hotSpotList = GetHotSpotsData();

                // Success depends only on the hotspot data; the frames are loaded in either case.
                return hotSpotList != null;
            }

            protected void onPostExecute(Boolean result) {
                // Cleared so a later back press does not cancel a task that has already finished.
                asyncProcess = null;

                if(progressBar != null){
                    progressBar.setVisibility(View.INVISIBLE);
                }
                if(txtProgressDetail != null){
                    txtProgressDetail.setVisibility(View.INVISIBLE);
                }

                if (result) {
                    // Markers and dragging are enabled only when hotspot data loaded; after a
                    // failure the frames stay in memory but the view cannot be turned.
                    prepareHotSpots(hotSpotList);
                    view360Image.setOnTouchListener(view360ImageTouchListener);
                } else {
                    Toast.makeText(Detail360ViewActivity.this, "Dosya okuma hatası.", Toast.LENGTH_LONG).show();
                }
            }
        }


    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="HotSpotOnClickService">
    // *******************************************************************************************************
    // ******************************************** HotSpotOnClickService ********************************************
    // *******************************************************************************************************
    private class HotSpotOnClickService {
        /**
         * Hotspot index, recovered from the tapped marker's view id.
         */
        int id;

        private HotSpotOnClickService(int id) {
            this.id = id;
        }

        @SuppressLint("NewApi")
        public void Run() {
            // A turn still running is cancelled, so two turns do not keep stepping imageIndex
            // against each other.
            if (asyncProcess != null) {
                asyncProcess.cancel(true);
            }
            asyncProcess = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private class requestTask extends AsyncTask<Void, Void, Boolean> {
            public requestTask() {
            }

            protected Boolean doInBackground(Void... request) {
                // Picks the shorter way round the circle by comparing against the target shifted
                // by 36 frames. For example, index 30 and stop 2: mirror -6, and 28 < 8 is false,
                // so it steps +1 through 35 and 0, taking 8 steps. Index 2 and stop 30: mirror 38,
                // 8 < 28, so it steps -1, also 8 steps.
                int stopAtPosition = hotSpotList.get(id).getStopAt();
                int directionInt = 0;

                if (imageIndex != stopAtPosition) {
                    int mirrorImageIndex = imageIndex;
                    if (stopAtPosition > imageIndex) {
                        mirrorImageIndex += 36;
                        directionInt = (((mirrorImageIndex - stopAtPosition) < (stopAtPosition - imageIndex)) ? -1 : 1);
                    } else {
                        mirrorImageIndex -= 36;
                        directionInt = (((imageIndex - stopAtPosition) < (stopAtPosition - mirrorImageIndex)) ? -1 : 1);
                    }
                }

                // A stop outside 0..35 (-1 when stopAt failed to parse) matches no frame, so the
                // turntable does not turn and the hotspot opens at the current frame.
                while (stopAtPosition >= 0 && stopAtPosition <= 35 && imageIndex != stopAtPosition) {
                    try {
                        // Each step waits 45 ms, so an 8-frame turn takes about 360 ms.
                        Thread.sleep(45);
                    } catch (InterruptedException e) {
                        // cancel(true) from onBackPressed or a newer tap interrupts the sleep and
                        // ends the turn.
                        return false;
                    }

                    // This wraps the index around the 36 frames in either direction before it is
                    // stored, so the UI thread never reads an index outside 0..35.
                    int nextIndex = imageIndex + directionInt;
                    if (nextIndex < 0) {
                        nextIndex = 35;
                    }
                    if (nextIndex > 35) {
                        nextIndex = 0;
                    }
                    imageIndex = nextIndex;

                    // The message carries no index; the handler reads imageIndex when it runs, so
                    // a delayed message can skip intermediate frames.
                    showTurntableImageHandler.sendEmptyMessage(0);
                }

                return true;
            }

            protected void onPostExecute(Boolean result) {
                // Not reached when the task was cancelled. It saves and hides every marker before
                // the next screen opens, and onResume puts them back.
                lastHotSpotsVisibility = new int[hotSpotImages.length];
                for (int i = 0; i < lastHotSpotsVisibility.length; i++) {
                    lastHotSpotsVisibility[i] = hotSpotImages[i].getVisibility();
                    hotSpotImages[i].setVisibility(View.INVISIBLE);
                }

                // Hotspot index 5 opens the panoramic screen behind a non-cancelable progress
                // dialog that onResume dismisses; any other index opens the hotspot dialog screen
                // with the index passed as the "id" extra.
                if (id == 5) {
                    progressDialogPanoramicView = ProgressDialog.show(Detail360ViewActivity.this, null, "Hazırlanıyor", true, false);
                    progressDialogPanoramicView.show();

                    startActivity(new Intent(Detail360ViewActivity.this, Detail360ViewPanoramicActivity.class));
                    overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                }

                else {
                    startActivity(new Intent(Detail360ViewActivity.this, Detail360ViewHotspotDialog.class).putExtra("id", id));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.anim_fade);
                }
            }
        }
    }
    // </editor-fold>
    // </editor-fold>
}
