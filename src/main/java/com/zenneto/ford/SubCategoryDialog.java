/*
 * Reads the "Pages" array from the item left in CategoryFragment.SELECTED_ITEM and turns the first
 * three pages into buttons, each button's thumbnail loading in the background through the shared
 * ImageLoader. The caller must set SELECTED_ITEM before starting this activity. A missing item, an
 * empty array or any error while reading the JSON closes the dialog without a result. A chosen
 * page is handed to BaseApplication so the caller can read it after onActivityResult.
 */
package com.zenneto.ford;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.fragments.CategoryFragment;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedActivity;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows up to three sub-pages of CategoryFragment.SELECTED_ITEM as buttons; a tap records the page
 * through BaseApplication.AddContent and closes with RESULT_OK, so the caller reads it back in
 * onActivityResult; a back closes it with nothing chosen.
 */
public class SubCategoryDialog extends ExtendedActivity {
    /**
     * Request code that callers pass to startActivityForResult, and that
     * WebViewActivity.onActivityResult checks before reading the chosen page.
     */
    public static int SUB_CATEGORY_DIALOG_CODE = 1018;
    private ImageLoader imageLoader = null;
    /**
     * A failed download shows ic_alert, results are cached in memory and on disk, and EXIF
     * orientation is applied to decoded bitmaps.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_alert)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    /**
     * Puts each finished bitmap above the text of the button it was made for; a null bitmap leaves
     * the button unchanged.
     */
    public class DisplayListener extends SimpleImageLoadingListener {
        private Button button;

        public DisplayListener(Button button) {
            this.button = button;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                BitmapDrawable background = new BitmapDrawable(getResources(), loadedImage);
                button.setCompoundDrawablesWithIntrinsicBounds(null, background, null, null);
                button.invalidate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sub_category);
        // The else keeps prepareActivity from running, because finish() alone does not end
        // onCreate.
        if (CategoryFragment.SELECTED_ITEM==null)
            finish();
        else
            prepareActivity();
    }

    @Override
    protected void prepareActivity() {
        try {
            // A missing "Pages" key makes getJSONArray throw, which lands in the catch below and
            // closes the dialog.
            JSONArray pages = CategoryFragment.SELECTED_ITEM.getJSONArray("Pages");
            if (pages == null)
                finish();
            else if (pages.length() == 0)
                finish();
            else {
                // loadImage needs an initialised singleton, so the default configuration is
                // applied only when no other code has initialised it yet.
                this.imageLoader = ImageLoader.getInstance();
                if (!this.imageLoader.isInited())
                    imageLoader.init(ImageLoaderConfiguration.createDefault(this));

                // Only the first three pages have a button in the layout
                for (int i = 0; i < pages.length() && i <= 2; i++) {
                    JSONObject item = pages.getJSONObject(i);
                    // A page with no "Type" is skipped, but its index still picks the button: if
                    // page 1 has no Type, btnSubCategory2 is left as laid out and page 2 still
                    // fills btnSubCategory3.
                    if (JSONOperators.getString(item,"Type")!=null) {
                        // A page that has a Type but no "Images" object makes this throw, so the
                        // whole dialog closes.
                        final JSONObject images = item.getJSONObject("Images");
                        Button button = null;
                        if (i == 0)
                            button = (Button) findViewById(R.id.btnSubCategory1);
                        if (i == 1)
                            button = (Button) findViewById(R.id.btnSubCategory2);
                        if (i == 2)
                            button = (Button) findViewById(R.id.btnSubCategory3);
                        // The loop stops after index 2, so pages beyond the third are never
                        // read or shown.
                        if (i <= 2) {
                            if (JSONOperators.getString(images, "ThumbnailImage") != null) {
                                // A page without a thumbnail keeps its button, with no image.
                                imageLoader.loadImage(images.getString("ThumbnailImage"), displayImageOptions, new DisplayListener(button));
                            }
                            // A missing "SpotText" gives an empty label rather than null.
                            button.setText(JSONOperators.getString(item, "SpotText", ""));
                            // The page object rides on the button so the shared click handler can
                            // get it back from the view.
                            button.setTag(item);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Storing the page before setResult and finish means the
                                    // caller sees it through BaseApplication.GetLastContent when
                                    // its onActivityResult runs.
                                    if (v.getTag() != null) {
                                        JSONObject selectedContent = (JSONObject) v.getTag();
                                        BaseApplication.AddContent(selectedContent);
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            });
                            button.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Fonts are changed after the buttons are filled, so the new typeface also covers
                // their labels.
                LinearLayout rootLayout=(LinearLayout)findViewById(R.id.rootLayout);
                FontTypefaceChanger.OverrideFonts(this,rootLayout, Constants.FontFaces.SemiBold);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            UniversalLogTracker.exceptionFailTracker(this, this.getClass(), ex);
            finish();
        }
    }
}
