/*
 * Builds the navigation drawer from the "Pages" array of the session's project tree, adding one
 * row per page of type Category or Detail that has a Name. Tapping a row closes the drawer and,
 * 250 ms later, opens the matching screen. The data for that screen is handed over through
 * BaseApplication.AddContent or the static CategoryFragment.SELECTED_ITEM instead of intent
 * extras. If building fails partway, the rows added so far remain and the exception is logged.
 */
package com.zenneto.ford.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.CategoryActivity;
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.SubCategoryDialog;
import com.zenneto.ford.WebViewActivity;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawerFragment extends Fragment {
    
    /**
     * The inflated ScrollView root; prepareFragment receives its inner LinearLayout under a
     * parameter of the same name, which shadows this field.
     */
    private ScrollView layout = null;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        layout = (ScrollView) inflater.inflate(R.layout.layout_main_drawer, null);
        
        // The success flag from prepareFragment is not checked; on failure the drawer simply shows
        // fewer rows.
        prepareFragment((LinearLayout) layout.findViewById(R.id.layoutDrawer));
        
        return layout;
    }
    
    /**
     * Returns true after walking every page and false on any exception, including a missing
     * "Pages" array or project tree; rows are added to the given container as they are built, so a
     * failure keeps the ones already added.
     */
    private boolean prepareFragment(final LinearLayout layout) {
        // Rows are inflated with the application context and no parent; each gets explicit
        // MATCH_PARENT and WRAP_CONTENT params when added.
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            JSONObject tmpJSON = null;
            
            JSONArray pagesArray = BaseApplication.Session.DATA_PROJECT_TREE.getJSONArray("Pages");
            for (int i = 0; i < pagesArray.length(); i++) {
                tmpJSON = pagesArray.getJSONObject(i);
                // Pages with no Type are skipped entirely.
                if (JSONOperators.getString(tmpJSON, "Type") != null) {
                    // The Category and Detail checks are separate ifs, and a continue in the first
                    // one also skips the second check for that page.
                    if (tmpJSON.getString("Type").equals(Constants.ServiceTypes.Page.Category)) {
                        // Kategori
                        if (JSONOperators.getString(tmpJSON, "Name") == null)
                            continue;
                        final LinearLayout layoutItem = (LinearLayout) inflater.inflate(R.layout.item_main_drawer_category, null);
                        TextView txtItemBig = (TextView) layoutItem.findViewById(R.id.txtMainMenuBig);
                        TextView txtItemSmall = (TextView) layoutItem.findViewById(R.id.txtMainMenuSmall);
                        txtItemBig.setText(JSONOperators.getString(tmpJSON, "Name", ""));
                        txtItemSmall.setText(JSONOperators.getString(tmpJSON, "SpotText", ""));
                        FontTypefaceChanger.OverrideFonts(getActivity(), txtItemBig, Constants.FontFaces.SemiBold);
                        FontTypefaceChanger.OverrideFonts(getActivity(), txtItemSmall, Constants.FontFaces.Regular);
                        // The page object rides on the row as its tag and is read back in the
                        // click handler, so each row opens its own page.
                        layoutItem.setTag(tmpJSON);
                        layoutItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag() != null) {
                                    ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
                                    // The page's Type picks the target: Category stores the page
                                    // with AddContent and opens CategoryActivity, SubCategory
                                    // stores it in CategoryFragment.SELECTED_ITEM and opens
                                    // SubCategoryDialog for a result, and Detail stores it with
                                    // AddContent and opens DetailHolderActivity.
                                    if (JSONOperators.getString((JSONObject) view.getTag(), "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
                                        BaseApplication.AddContent((JSONObject) view.getTag());
                                        // The start is posted 250 ms after closeDrawers, so the
                                        // drawer begins closing before the next screen appears.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getActivity().startActivity(new Intent(getActivity(), CategoryActivity.class));
                                                getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                            }
                                        }, 250);
                                    } else if (JSONOperators.getString((JSONObject) view.getTag(), "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
                                        CategoryFragment.SELECTED_ITEM = (JSONObject) view.getTag();
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Started for a result with
                                                // SUB_CATEGORY_DIALOG_CODE, so the hosting
                                                // activity's onActivityResult receives whatever the
                                                // dialog returns.
                                                getActivity().startActivityForResult(new Intent(getActivity(), SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
                                                getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                            }
                                        }, 250);
                                    } else if (JSONOperators.getString((JSONObject) view.getTag(), "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
                                        BaseApplication.AddContent((JSONObject) view.getTag());
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                getActivity().startActivity(new Intent(getActivity(), DetailHolderActivity.class));
                                                getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                            }
                                        }, 250);
                                    }
                                }
                            }
                        });
                        layout.addView(layoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // Detail pages get a one-line row, and tapping it acts only on the first entry
                    // of the page's "Details" array.
                    if (tmpJSON.getString("Type").equals(Constants.ServiceTypes.Page.Detail)) {
                        // Sabit
                        if (JSONOperators.getString(tmpJSON, "Name") == null)
                            continue;
                        final LinearLayout layoutItem = (LinearLayout) inflater.inflate(R.layout.item_main_drawer_detail, null);
                        TextView txtItemSmall = (TextView) layoutItem.findViewById(R.id.txtMainMenuSmall);
                        txtItemSmall.setText(JSONOperators.getString(tmpJSON, "Name", ""));
                        FontTypefaceChanger.OverrideFonts(getActivity(), txtItemSmall, Constants.FontFaces.Regular);
                        layoutItem.setTag(tmpJSON);
                        layoutItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view.getTag() != null) {
                                    ((DrawerLayout) getActivity().findViewById(R.id.drawer_layout)).closeDrawers();
                                    
                                    try {
                                        // A missing "Details" array throws JSONException, which
                                        // the catch below only prints, so the tap does nothing.
                                        JSONArray detailArray = ((JSONObject) view.getTag()).getJSONArray("Details");
                                        // An empty array also leaves the tap with no effect.
                                        if (detailArray.length() != 0) {
                                            JSONObject detailObj = detailArray.getJSONObject(0);
                                            // All three detail types open WebViewActivity with
                                            // only the detail object passed through AddContent;
                                            // WebURL and PDF also need Contents beginning with
                                            // "http", which includes "https", while WebCode
                                            // accepts any content.
                                            if (JSONOperators.getString(detailObj, "Type", "").equals(Constants.ServiceTypes.Detail.WebURL)) {
                                                if (JSONOperators.getString(detailObj, "Contents", "").startsWith("http")) {
                                                    BaseApplication.AddContent(detailObj);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class));
                                                            getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                                        }
                                                    }, 250);
                                                }
                                            } else if (JSONOperators.getString(detailObj, "Type", "").equals(Constants.ServiceTypes.Detail.WebCode)) {
                                                BaseApplication.AddContent(detailObj);
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class));
                                                        getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                                    }
                                                }, 250);
                                            } else if (JSONOperators.getString(detailObj, "Type", "").equals(Constants.ServiceTypes.Detail.PDF)) {
                                                if (JSONOperators.getString(detailObj, "Contents", "").startsWith("http")) {
                                                    BaseApplication.AddContent(detailObj);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class));
                                                            getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
                                                        }
                                                    }, 250);
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        layout.addView(layoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
            
            // Reached only after all pages were processed without an exception.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Besides the stack trace, the exception goes to UniversalLogTracker along with this
            // class so the failure is recorded outside the device log.
            UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
            return false;
        }
    }
}
