/*
 * Shows the main screen as a swipeable pager of image pairs, with a button that opens the item for
 * the current page. onCreateView inflates the layout and starts LoadFragmentImages, which reads
 * numbered cached images on a pool thread. It then posts the pager and indicator setup to the main
 * thread. Page changes update MAIN_VIEWPAGER_INDEX, which the button uses as the key into
 * BaseApplication.Session.MAIN_SCREEN_VEHICLES. PageFragment reads its bitmaps from the static
 * mItemsList, so MainViewPagerAdapter must publish the list before any page is built. onDestroy
 * cancels a load that is still running.
 */
package com.zenneto.ford.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.CategoryActivity;
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.MainActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.SubCategoryDialog;
import com.zenneto.ford.WebViewActivity;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.FileOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.utils.ViewPagerAnimators;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class MainFragment extends Fragment
{
	/**
	 * Kept by each instance, as its pager starts on the first page. It holds the last page reported
	 * by onPageSelected and is the key the button looks up in MAIN_SCREEN_VEHICLES. It stays 0 until
	 * the user changes page.
	 */
	private int MAIN_VIEWPAGER_INDEX = 0;
	/**
	 * Holds the running loader so onDestroy can cancel it; onPostExecute clears it again after a
	 * normal finish.
	 */
	private AsyncTask<Void, Void, Boolean> processAsync = null;
	private RelativeLayout layout = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// Inflated with no parent; the fragment manager attaches the returned view to the
    	// container itself.
    	layout = (RelativeLayout)inflater.inflate(R.layout.layout_main_content, null);
    	ViewPager viewPager = (ViewPager)layout.findViewById(R.id.viewPagerMain);
    	CirclePageIndicator viewPagerIndicator = (CirclePageIndicator)layout.findViewById(R.id.viewPagerMainIndicator);
        
    	Button btnExplore = (Button)layout.findViewById(R.id.btnMainSelect);
        FontTypefaceChanger.OverrideFonts(getActivity(), btnExplore, Constants.FontFaces.SemiBold);
        
		// The pager has no adapter until the posted Runnable runs, so a click before then looks up
		// page 0 as usual.
		new LoadFragmentImages(viewPager, viewPagerIndicator).Run();
        
        ((Button)layout.findViewById(R.id.btnMainSelect)).setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				// An index with no entry makes the click do nothing; for example, on page 2 with
				// keys 0 and 1 only, nothing opens.
				if(BaseApplication.Session.MAIN_SCREEN_VEHICLES.containsKey(MAIN_VIEWPAGER_INDEX)==true)
				{
					JSONObject currMainVehicle = BaseApplication.Session.MAIN_SCREEN_VEHICLES.get(MAIN_VIEWPAGER_INDEX);
					
					// Only the first matching Type runs; a Type matching none of the four
					// constants is ignored.
					if(JSONOperators.getString(currMainVehicle, "Type", "").equals(Constants.ServiceTypes.Page.Category) == true)
					{
						// Hands the item to the next screen through BaseApplication;
						// WebViewFragment reads Type and Contents back with GetLastContent.
						BaseApplication.AddContent(currMainVehicle);
					    getActivity().startActivity(new Intent(getActivity(), CategoryActivity.class));
					    getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
					}
					else if(JSONOperators.getString(currMainVehicle, "Type", "").equals(Constants.ServiceTypes.Page.SubCategory) == true)
					{
						// This branch passes the item through the static
						// CategoryFragment.SELECTED_ITEM instead of AddContent.
						CategoryFragment.SELECTED_ITEM = currMainVehicle;
						
						MainActivity.REQUEST_FOR_RESULT = true;
						
						// Started on the activity, so the result reaches the activity's
						// onActivityResult under SUB_CATEGORY_DIALOG_CODE, not this fragment.
						getActivity().startActivityForResult(new Intent(getActivity(), SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
		        		getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
					}
					else if(JSONOperators.getString(currMainVehicle, "Type", "").equals(Constants.ServiceTypes.Page.Detail) == true)
					{
						BaseApplication.AddContent(currMainVehicle);
					    getActivity().startActivity(new Intent(getActivity(), DetailHolderActivity.class));
					    getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
					}
					else if(JSONOperators.getString(currMainVehicle, "Type", "").equals(Constants.ServiceTypes.Detail.WebURL) == true)
					{
						// Contents must begin with "http", which "https" also matches; any other
						// value leaves the click with no effect.
						if(JSONOperators.getString(currMainVehicle, "Contents", "").startsWith("http") == true)
						{
							BaseApplication.AddContent(currMainVehicle);
						    getActivity().startActivity(new Intent(getActivity(), WebViewActivity.class));
						    getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
						}
					}
				}
			}
		});
        
        return layout;
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
        if(processAsync != null)
        {
            // Cancelling the task does not remove a Runnable already posted to the main looper;
            // that Runnable sees the cancel and does nothing.
            processAsync.cancel(true);
            processAsync = null;
        }
    }
    
    private class LoadFragmentImages
    {
    	ViewPager viewPager;
    	CirclePageIndicator viewPagerIndicator;
    	
    	private LoadFragmentImages(ViewPager viewPager, CirclePageIndicator viewPagerIndicator)
    	{
    		this.viewPager = viewPager;
    		this.viewPagerIndicator = viewPagerIndicator;
    	}
    	
    	@SuppressLint("NewApi")
    	private void Run()
    	{
			// Runs on the thread pool instead of AsyncTask's default serial executor; this call
			// needs API 11, hence the lint suppression.
			processAsync = new requestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	
    	private class requestTask extends AsyncTask<Void, Void, Boolean>
	    {
	    	public requestTask() {}
	    	
	    	@SuppressWarnings("static-access")
			@Override
			protected Boolean doInBackground(Void... params)
			{
	        	try
				{
					// Filled on this thread, then read by the posted Runnable.
					final List<Pair<Bitmap, Bitmap>> mainBitmaps = new Vector<Pair<Bitmap, Bitmap>>();

					// Load numbered background/thumbnail pairs until one of them is missing
					int i = 1;
					while(true)
					{
						// Names are built without padding: i = 1 gives "img_main_01.jpg", and i =
						// 10 gives "img_main_010.jpg".
						Bitmap img = FileOperators.Downloaded.LoadImageAsBitmapWithCache("img_main_0" + i + ".jpg");
						Bitmap imgThumb = FileOperators.Downloaded.LoadImageAsBitmapWithCache("img_main_thumb_0" + i + ".png");

						// The first index where either file fails ends the list; with pairs 1, 2
						// and 4 present, only two pages are shown.
						if(img != null && imgThumb != null)
						{
							mainBitmaps.add( new Pair<Bitmap, Bitmap>(img, imgThumb) );
						}
						else
							break;

						i++;
					}
					
					// Views may only be touched on the main thread, so the setup goes through a
					// Handler on the main looper.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					
					// The bitmaps load here in the background; the pager setup runs on the main
					// thread through this post. So doInBackground returning true does not mean
					// that any image loaded.
					mainHandler.post(new Runnable()
					{
						public void run()
						{
							// The fragment was destroyed before this ran: its task is cancelled.
							if(isCancelled())
								return;
							
							// The MainViewPagerAdapter constructor stores mainBitmaps in
							// PageFragment.mItemsList before GetAdapter is created and asked for
							// its count.
							viewPager.setAdapter((new MainViewPagerAdapter(mainBitmaps)).new GetAdapter(getFragmentManager()));
							viewPager.setPageTransformer(false, (new ViewPagerAnimators()).new DepthFadePageTransformer());
							// The listener is set on the indicator, which is bound to the pager
							// only below; with fewer than two pages it gets no calls and the index
							// stays 0.
							viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
							{
								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

								public void onPageSelected(int position) { MAIN_VIEWPAGER_INDEX = position; }
								
								public void onPageScrollStateChanged(int position) {  }
					        });
							
							// The indicator is shown only for two or more pages; otherwise it
							// keeps the visibility from the layout.
							if(mainBitmaps.size() > 1)
							{
								viewPagerIndicator.setViewPager(viewPager);
								viewPagerIndicator.setVisibility(View.VISIBLE);
							}
						}
					});
					
					return true;
				}
				catch(Exception _ex) { return false; }
			}
	    	@Override
		    protected void onPostExecute(Boolean result)
			{
		    	// AsyncTask calls this only when the task was not cancelled.
		    	processAsync = null;
			}
	    }
    }
    
    /**
     * Its constructor only publishes the bitmap list to the static field; GetAdapter is the real
     * pager adapter.
     */
    private class MainViewPagerAdapter
    {    	
    	private MainViewPagerAdapter(List<Pair<Bitmap, Bitmap>> itemsList)
    	{
    		PageFragment.mItemsList = itemsList;
    	}
    	
    	private class GetAdapter extends FragmentStatePagerAdapter
    	{
        	/**
        	 * Used only as a factory for create; it is never shown as a page.
        	 */
        	PageFragment pageFragment = new PageFragment();
        	
    		public GetAdapter(FragmentManager fm) { super(fm); }

            @Override
            public Fragment getItem(int position) { return pageFragment.create(position); }

            @Override
            public int getCount() { return PageFragment.mItemsList.size(); }
        }
    }
    
    public static class PageFragment extends Fragment
    {
        public static final String ARG_PAGE = "page";
        public static List<Pair<Bitmap, Bitmap>> mItemsList = null;
        
        private int mPageNumber;
    	
        /**
         * An instance method used as a factory: it returns a new fragment, not this one.
         */
        public PageFragment create(int pageNumber)
        {
            PageFragment fragment = new PageFragment();
            
            Bundle args = new Bundle();
            // Kept in the arguments so the state pager adapter can recreate the page with its
            // number.
            args.putInt(ARG_PAGE, pageNumber);
            fragment.setArguments(args);
            
            return fragment;
        }
        
        public PageFragment() {}
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            // Needs arguments from create; a PageFragment built through the bare constructor has
            // none, and this line throws.
            mPageNumber = getArguments().getInt(ARG_PAGE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Inflates through the activity's inflater service instead of the one passed in, with
            // no parent.
            ViewGroup view = (ViewGroup)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_main_content, null);
            ImageView imgBg = (ImageView)view.findViewById(R.id.imageViewBg);
            ImageView imgThumb = (ImageView)view.findViewById(R.id.imageViewThumb);
            
            // mItemsList must hold an entry at mPageNumber, or this throws. It is still null when
            // the system restores a page in a new process; that page stays empty.
            if(mItemsList != null)
            {
                imgBg.setImageBitmap(mItemsList.get(mPageNumber).first);
                imgThumb.setImageBitmap(mItemsList.get(mPageNumber).second);
            }
            
            return view;
        }
        
        public int getPageNumber() { return mPageNumber; }
    }
}
