/*
 * Shows one page of the category pager. create packs the page's JSON as a string into the fragment
 * arguments. onCreateView parses that string, shows "Images"/"BigImage" through CategoryFragment's
 * static imageLoader and listener, and fills the name and spot texts. It then installs a click
 * handler routed on "Type". CATEGORY and DETAIL pages pass through BaseApplication.AddContent and
 * open CategoryActivity or DetailHolderActivity. SUB_CATEGORY pages go into
 * CategoryFragment.SELECTED_ITEM and open SubCategoryDialog for a result.
 */
package com.zenneto.ford.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.CategoryActivity;
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.SubCategoryDialog;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.AutoResizeTextView;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import org.json.JSONObject;

public class CategoryPageFragment extends Fragment {

    public static final String ARG_DATA = "data";
    /**
     * Parsed in onCreateView; the click handler reads it later, when the user taps the page.
     */
    private JSONObject mPageData;

    /**
     * Does not touch this instance and always returns a new fragment. The JSON travels as a string
     * because a Bundle cannot hold a JSONObject. A null data throws at toString.
     */
    public CategoryPageFragment create(JSONObject data) {
        CategoryPageFragment fragment = new CategoryPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get main layout
        ViewGroup itemView = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.item_category_content, null);
        ImageView imgContent = (ImageView) itemView.findViewById(R.id.imgCategoryContent);
        AutoResizeTextView txtName = (AutoResizeTextView) itemView.findViewById(R.id.txtCategoryName);
        AutoResizeTextView txtSpot = (AutoResizeTextView) itemView.findViewById(R.id.txtCategorySpot);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtName, Constants.FontFaces.SemiBold);
        FontTypefaceChanger.OverrideFonts(getActivity(), txtSpot, Constants.FontFaces.Light);
        try {
            // Bad JSON is caught below and the view is returned partly filled.
            mPageData = new JSONObject(getArguments().getString(ARG_DATA));
            final JSONObject imagesObj = mPageData.optJSONObject("Images");
            // A page without "Images" or "BigImage" shows no image but keeps its texts and click.
            if (JSONOperators.getString(imagesObj, "BigImage") != null) {
                // Requires CategoryFragment.onCreateView to have set the shared imageLoader and
                // listener; otherwise the call throws and the catch below handles it.
                CategoryFragment.imageLoader.displayImage(imagesObj.getString("BigImage"), imgContent, ImageOperators.UILParameters.getDisplayImageOptionsARGB(), CategoryFragment.animateFirstDisplayListener);
            }
            String spotText = JSONOperators.getString(mPageData, "SpotText", "");
            txtName.setText(JSONOperators.getString(mPageData, "Name", ""));
            // A spot text of at least two characters is shown and the name gets one line. For ""
            // or "x" the spot view is hidden and the name may use two lines.
            if (spotText.length() > 1) {
                txtName.setMaxLines(1);
                txtSpot.setText(spotText);
            } else {
                txtName.setMaxLines(2);
                txtSpot.setVisibility(View.GONE);
            }

            // Pages without "Type" get no click handler at all.
            if (JSONOperators.getString(mPageData, "Type") != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The "" default keeps equals from running on null when "Type" has gone
                        // missing.
                        if (JSONOperators.getString(mPageData, "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
                            // The page is added through BaseApplication.AddContent before the
                            // activity starts; CategoryFragment takes its data from
                            // BaseApplication.GetLastContent.
                            BaseApplication.AddContent(mPageData);
                            getActivity().startActivity(new Intent(getActivity(), CategoryActivity.class));
                            // overridePendingTransition takes effect only when called right after
                            // startActivity.
                            getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                        } else if (JSONOperators.getString(mPageData, "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
                            // SubCategoryDialog takes the page from this static.
                            CategoryFragment.SELECTED_ITEM = mPageData;
                            // Started from the activity, so the result goes to the activity's
                            // onActivityResult under SUB_CATEGORY_DIALOG_CODE, not to this
                            // fragment.
                            getActivity().startActivityForResult(new Intent(getActivity(), SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
                            getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                        } else if (JSONOperators.getString(mPageData, "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
                            BaseApplication.AddContent(mPageData);
                            getActivity().startActivity(new Intent(getActivity(), DetailHolderActivity.class));
                            getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure after some views were filled leaves them filled; only the remaining steps
            // are skipped.
            e.printStackTrace();
            UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
        }

        return itemView;
    }
}
