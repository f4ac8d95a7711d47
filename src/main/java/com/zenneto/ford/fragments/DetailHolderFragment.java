/*
 * Turns the latest content's Details array into a swipeable set of detail pages with a title
 * indicator. prepareFragmentData sorts each detail by its Type: 360-view, colour-palette, photo
 * and video details go into static fields of DetailHolderActivity, while the main detail and all
 * remaining typed details form DetailHolderActivity.DETAIL_ITEMS with the main one first.
 * onCreateView then wraps that list in DetailHolderViewPagerAdapter, whose inner GetAdapter
 * creates one page fragment per item and hands it the item through FRAGMENT_DATA. When no usable
 * details exist, an alert is shown and its handler triggers the activity's back action.
 */
package com.zenneto.ford.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.utils.ViewPagerAnimators;
import com.zenneto.ford.views.ViewPagerWithStates;
import com.zenneto.lib.logtracker.UniversalLogTracker;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailHolderFragment extends Fragment {
    private RelativeLayout layout = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // VIEW
        layout = (RelativeLayout) inflater.inflate(
                R.layout.layout_detail_holder_content, null);
        
        // FRAGMENT DATA
        if (!prepareFragmentData()) {
            // On failure the alert is already showing; the pager is left without an adapter.
            return layout;
        }
        
        // VIEWPAGER INITIALIZE
        ViewPagerWithStates viewPager = (ViewPagerWithStates) layout
                .findViewById(R.id.viewPagerDetail);
        // DETAIL_ITEMS is read below only after prepareFragmentData has rebuilt it; GetAdapter is
        // an inner class of the wrapper, so it is built with adapter.new on the activity's
        // fragment manager and serves pages from the list the wrapper holds.
        TitlePageIndicator viewPagerIndicator = (TitlePageIndicator) layout
                .findViewById(R.id.viewPagerDetailIndicator);
        // VIEWPAGER ADAPTER
        DetailHolderViewPagerAdapter adapter = new DetailHolderViewPagerAdapter(
                DetailHolderActivity.DETAIL_ITEMS);
        // SET ADAPTER
        viewPager.setAdapter(adapter.new GetAdapter(getActivity()
                .getSupportFragmentManager()));
        // SET INDICATOR ADAPTER
        viewPagerIndicator.setViewPager(viewPager);
        // The indicator is bound only after the pager has its adapter, since TitlePageIndicator
        // rejects a pager without one.
        viewPagerIndicator.setTypeface(FontTypefaceChanger.GetFont(getActivity(),
        		Constants.FontFaces.ExtraLight));
        // SET ANIMATION
        viewPager.setPageTransformer(false, (new ViewPagerAnimators()).new FadePageTransformer());

        return layout;
    }

        /* PREPARE FRAGMENT CONTENT */
        private boolean prepareFragmentData() {
            // Stays true only when a non-empty Details array is parsed and a main detail is found;
            // every other path turns it false and leads to the alert below.
            boolean contentSucceed = true;
            try {
                // The stored content is read fresh on each view creation, so the pages reflect
                // whatever content was stored last.
                JSONArray detailsArray = BaseApplication.GetLastContent()
                        .getJSONArray("Details");
                if (detailsArray == null) {
                    contentSucceed = false;
                } else {
                    if (detailsArray.length() == 0) {
                        contentSucceed = false;
                    } else {
                        // Details not routed to a static field keep their array order here and
                        // become pages after the main one.
                        List<JSONObject> tempDetails = new Vector<JSONObject>();
                        JSONObject tempMainDetail = null;
                        
                        // These are reset on every call, so content that lacks a 360 or colour
                        // detail keeps none from earlier content.
                        DetailHolderActivity.CAR360_DETAIL = null;
                        DetailHolderActivity.CARCOLORPALETTE_DETAIL = null;
                        DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS = new Vector<JSONObject>();
                        DetailHolderActivity.CARVIDEOS_DETAIL_ITEMS = new Vector<JSONObject>();
                        
                        for (int i = 0; i < detailsArray.length(); i++) {
                            JSONObject detail = detailsArray.getJSONObject(i);
                            // Details for which the two-argument lookup returns null for Type are
                            // skipped entirely: they neither become pages nor fill any static
                            // field.
                            if (JSONOperators.getString(detail, "Type") !=  null) {
                            	if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.View360)) {
                                	// A later 360-view or colour detail replaces an earlier one;
                                	// only the last of each type is kept.
                                	DetailHolderActivity.CAR360_DETAIL = detail;
                                } else if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.Colors)) {
                                	DetailHolderActivity.CARCOLORPALETTE_DETAIL = detail;
                                } else if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.MultimediaPhoto)) {
                                	// Both photo types share one photo list, kept in array order.
                                	DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS.add(detail);
                                // Photos Sublist
                                } else if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.MultimediaPhotoColors)) {
                                	DetailHolderActivity.CARPHOTOS_DETAIL_ITEMS.add(detail);                                    
                                // Videos Sublist
                                } else if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.MultimediaVideo)) {
                                	DetailHolderActivity.CARVIDEOS_DETAIL_ITEMS.add(detail);                                    
                                // Holder
                                } else if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.Main)) {
                                	// As with 360 and colour, only the last main detail is kept;
                                	// earlier ones are dropped rather than added as pages.
                                	tempMainDetail = detail;
                                } else {
                                	// Any other type, including ones GetAdapter does not
                                	// recognise, becomes a page.
                                	tempDetails.add(detail);
                                }
                            }
                        }
                        
                        // Main Detail
                        if (tempMainDetail == null) {
                            // Returns straight after its own alert, so the shared failure alert
                            // further down is not shown a second time.
                            DialogOperators.ShowAlert(getActivity(),
                                    "Gösterilecek detay bulunamadı.",
                                    Constants.Strings.AppName, new Handler() {
                                        @Override
                                        public void dispatchMessage(
                                                Message msg) {
                                            // The dialog's handler closes the detail screen when
                                            // the dialog dispatches its message.
                                            getActivity().onBackPressed();
                                        }
                                    });
                            
                            return false;
                        }
                        
                        // A fresh list each time, so pages from earlier content never remain; e.g.
                        // details [Photo, Main, Web, Colors] give pages [Main, Web].
                        DetailHolderActivity.DETAIL_ITEMS = new Vector<JSONObject>();
                        DetailHolderActivity.DETAIL_ITEMS.add(tempMainDetail);
                        DetailHolderActivity.DETAIL_ITEMS.addAll(tempDetails);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
                // Exceptions from JSON access, for example a missing Details key, are logged and
                // lead to the same alert as empty content.
                contentSucceed = false;
            }

            if (!contentSucceed) {
                DialogOperators.ShowAlert(getActivity(),
                        "Gösterilecek detay bulunamadı.",
                        Constants.Strings.AppName, new Handler() {
                            @Override
                            public void dispatchMessage(
                                    Message msg) {
                                getActivity().onBackPressed();
                            }
                        });
            }
            return contentSucceed;
        }
        
        /* ADAPTER */
        private class DetailHolderViewPagerAdapter {
            /**
             * Holds the list reference passed in, so a later reassignment of DETAIL_ITEMS to a new
             * list does not change an adapter already built.
             */
            private List<JSONObject> mItemsArray = null;
            
            private DetailHolderViewPagerAdapter(
                    List<JSONObject> itemsArray) {
                this.mItemsArray = itemsArray;
            }
            
            
            /**
             * FragmentStatePagerAdapter creates page fragments on demand and may destroy and
             * recreate them as the user swipes, so getItem builds a new fragment on each call.
             */
            private class GetAdapter extends FragmentStatePagerAdapter {
                
                public GetAdapter(FragmentManager fm) {
                    super(fm);
                }

                @Override
                public int getCount() {
                    // The count equals the list size, so every item, even one of an unknown type,
                    // takes a page slot.
                    return mItemsArray.size();
                }

                @Override
                public Fragment getItem(int position) {
                    Fragment returningFragment = null;
                    try {
                        JSONObject detail = mItemsArray
                                .get(position);
                        // Main detail
                        if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.Main)) {
                            // Data is attached by field before the fragment is shown;
                            // DetailCustomTableFragment, for one, returns a bare view when its
                            // FRAGMENT_DATA is null.
                            returningFragment = new DetailMainLookFragment();
                            ((DetailMainLookFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.MultimediaHolder)) {
                            returningFragment = new DetailMultimediaFragment();
                            ((DetailMultimediaFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.CustomDetailTable)) {
                            returningFragment = new DetailCustomTableFragment();
                            ((DetailCustomTableFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.WebURL)) {
                            // WebURL, WebCode and PDF all open the same web-view fragment, which
                            // receives the whole detail object in each case.
                            returningFragment = new DetailWebViewFragment();
                            ((DetailWebViewFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.WebCode)) {
                            returningFragment = new DetailWebViewFragment();
                            ((DetailWebViewFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else if (JSONOperators.getString(detail, "Type", "")
                                .equals(Constants.ServiceTypes.Detail.PDF)) {
                            returningFragment = new DetailWebViewFragment();
                            ((DetailWebViewFragment) returningFragment).FRAGMENT_DATA = detail;
                            
                        } else {
                            // Unknown types and any exception yield an empty Fragment, so the page
                            // exists but shows nothing and stays in step with the count.
                            returningFragment = new Fragment();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                        UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
                        returningFragment = new Fragment();
                    }
                    return returningFragment;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Fallback title when the item has no Name or reading it fails.
                    String title = "Detay";
                    try {
                        JSONObject detail = mItemsArray.get(position);
                        // The main detail always gets the fixed overview title, even if it has a
                        // Name.
                        if (JSONOperators.getString(detail, "Type", "").equals(Constants.ServiceTypes.Detail.Main)) {
                            title = "Genel Bakış";
                        } else if (JSONOperators.getString(detail, "Name") != null) {
                            title = JSONOperators.getString(detail, "Name");
                        }
                    } catch (Exception e) {
                        title = "Detay";
                        e.printStackTrace();
                        UniversalLogTracker.exceptionFailTracker(getActivity(), getClass(), e);
                    }
                    return title;
                }
            }
        }
}
