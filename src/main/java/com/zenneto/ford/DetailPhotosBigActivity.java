/*
 * Shows the images of DetailMultimediaFragment.SELECTED_IMAGES_LIST full screen in a swipeable
 * pager, opening at the INDEX extra. Each page is a PageFragment that loads its URL through the
 * shared static ImageLoader and AnimateFirstDisplayListener. Each page also hands its
 * TouchImageView the static scaleHandler. When a zoom state arrives, that handler finds the pager
 * and indicator through INSTANCE and hides the indicator and locks paging, or restores both.
 * GalleryViewPagerAdapter's constructor stores the list in PageFragment.mItemsList, which must
 * happen before the pager asks for its count or pages. onDestroy clears the loader's memory cache
 * and stops it.
 */
package com.zenneto.ford;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.fragments.DetailMultimediaFragment;
import com.zenneto.ford.models.FileContent;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.utils.ViewPagerAnimators;
import com.zenneto.ford.views.TouchImageView;
import com.zenneto.ford.views.ViewPagerWithStates;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity to show selected photo in full screen mode with swipe.
 * {@link DetailMultimediaFragment}
 */
public class DetailPhotosBigActivity extends FragmentActivity {

	/**
	 * The static handler finds its views through this field, so it always acts on the last created
	 * instance; that instance clears it when destroyed.
	 */
	private static DetailPhotosBigActivity INSTANCE = null;
	
	/**
	 * Static, so the listener and loader are shared by every instance and by the static page
	 * fragments.
	 */
	private static ImageLoader imageLoader = null;
	private static Bitmap lastLoadedBitmap = null;
	private static AnimateFirstDisplayListener animateFirstDisplayListener = null;
	
	/**
	 * Holds the paging state last set by scaleHandler; the value is kept across zoom messages.
	 */
	private static boolean isViewPagerEnable = true;
	
	private int initialIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		INSTANCE = this;
		
		setContentView(R.layout.activity_detail_photos_big);
		
		// Bundle.getInt returns 0 when INDEX is absent, so the gallery then opens at the first
		// image.
		initialIndex = getIntent().getExtras().getInt("INDEX");
		
		
		//Init imageloader for big image
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		
		// ImageLoader is a singleton, so it is initialised only on the first launch in a process;
		// later launches reuse its configuration.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		if(animateFirstDisplayListener == null)
			animateFirstDisplayListener = new AnimateFirstDisplayListener();
		
		prepareActivity();
	}
	@Override
	public void onBackPressed() {
		finish();
		this.overridePendingTransition(R.anim.anim_fade, R.anim.slide_out_bottom);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (INSTANCE == this)
			INSTANCE = null;
		imageLoader.clearMemoryCache();
		imageLoader.stop();
	}
	protected void prepareActivity() {	
		((ImageButton)findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailPhotosBigActivity.this.onBackPressed();
			}
		});
        ViewPagerWithStates viewPager = (ViewPagerWithStates)findViewById(R.id.viewPagerGallery);
        // The constructor runs only for its side effect of storing the list in
        // PageFragment.mItemsList.
        GalleryViewPagerAdapter vpAdapter = new GalleryViewPagerAdapter(DetailMultimediaFragment.SELECTED_IMAGES_LIST);
        viewPager.setAdapter(vpAdapter.new GetAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(initialIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				// Keeps initialIndex on the page currently shown.
				DetailPhotosBigActivity.this.initialIndex = index;
			}
        	
        });
    	viewPager.setPageTransformer(false, new ViewPagerAnimators().new ZoomOutPageTransformer());
        
    	UnderlinePageIndicator viewPagerIndicator = (UnderlinePageIndicator)findViewById(R.id.viewPagerIndicator);
        viewPagerIndicator.setViewPager(viewPager);
	}
	
	/*Static handlers*/
	private  static Handler scaleHandler = new Handler(){        	
		@Override
		public void dispatchMessage(Message msg) {
			// Message what 0 means the image returned to normal scale. Any other value means it is
			// zoomed, so the indicator fades out and swiping is disabled, which lets the zoomed
			// image pan without changing page.
			ViewPagerWithStates currentViewPager = (ViewPagerWithStates)INSTANCE.findViewById(R.id.viewPagerGallery);
			final UnderlinePageIndicator currentIndicator = (UnderlinePageIndicator)INSTANCE.findViewById(R.id.viewPagerIndicator);
			
	        if (msg.what == 0) {
	        	Runnable mRun = new Runnable() {
					@Override
					public void run() {
						// The visibility check stops repeated messages from restarting the fade
						// each time.
						if (currentIndicator.getVisibility() != View.VISIBLE) {
							currentIndicator.clearAnimation();
			        		currentIndicator.setAnimation(AnimationUtils.loadAnimation(INSTANCE, R.anim.anim_fadein));
			        		currentIndicator.setVisibility(View.VISIBLE);
						}
					}
	        	};
	        	// The runnable runs inline on the handler's thread; it is not posted.
	        	mRun.run();
	        	isViewPagerEnable = true;
	        } else {	        	
	        	Runnable mRun = new Runnable() {
					@Override
					public void run() {
						if (currentIndicator.getVisibility() != View.INVISIBLE) {
							currentIndicator.clearAnimation();
							currentIndicator.setAnimation(AnimationUtils.loadAnimation(INSTANCE, R.anim.anim_fadeout));
							currentIndicator.setVisibility(View.INVISIBLE);
						}
					}
	        	};
	        	mRun.run();
	        	isViewPagerEnable = false;
	        }
	        
	        currentViewPager.setPagingEnabled(isViewPagerEnable);
		};
	};
	
	
	/*Implemented classes*/
	/**
	 * Classes to animate images when loading.
	 */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs that have already faded in. Since the listener is static, this set lasts across
         * launches until clear() is called, so an image is animated only the first time it
         * appears.
         */
        List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        	// Only images never shown before get the download placeholder; repeats keep their
        	// current view until the load completes.
        	if (!displayedImages.contains(imageUri)) {
        		ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(R.drawable.ic_cloud_download);
        	}
        }
        @Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ic_cloud_off);
		}
		@Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			
			if (loadedImage == null) {
				Log.e("PhotoBitmap", "NULL");
			}
			else {
	            ImageView imageView = (ImageView) view;
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            // The fade runs only on an image's first display, and the URI is recorded after it
	            // starts.
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
			}
        }
        public void clear() {
            displayedImages.clear();
        }
    }
	
	/*Class for view pager*/
	private class GalleryViewPagerAdapter {
		
		private GalleryViewPagerAdapter(List<FileContent> vpContent) {
			PageFragment.mItemsList = vpContent;
		}
		
		private class GetAdapter extends FragmentStatePagerAdapter {

			/**
			 * Used only as a factory: create returns a new fragment each time, so this instance is
			 * never shown.
			 */
			PageFragment pageFragment = new PageFragment();
			
			public GetAdapter(FragmentManager fm) {
				super(fm);
			}
			@Override
			public Fragment getItem(int index) {
				// The pager holds the fragments and may restore them itself, so each one carries
				// its index in its arguments rather than in a field set by the adapter.
				return pageFragment.create(index);
			}
			@Override
			public int getCount() {
				return PageFragment.mItemsList.size();
			}
			
		}
		
	}
	public static class PageFragment extends Fragment {

		public static final String ARG_PAGE = "page";
		/**
		 * Set by GalleryViewPagerAdapter; getCount and each page read from it.
		 */
		public static List<FileContent> mItemsList = null;
		
		private int mPageNumber;
		
		public PageFragment create(int pageNumber) {
			
			PageFragment pageFragment = new PageFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_PAGE, pageNumber);
			pageFragment.setArguments(args);
			return pageFragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read back from the arguments, so a fragment restored by FragmentStatePagerAdapter
			// keeps its page.
			mPageNumber = getArguments().getInt(ARG_PAGE);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
			// Inflated without a parent, so the pager decides the page's layout parameters.
			ViewGroup rootView = (ViewGroup)((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		    		.inflate(R.layout.item_detail_photos_big, null);
			
			/*Init image for current view pager page*/
			TouchImageView imageView = (TouchImageView)rootView.findViewById(R.id.imageView);
			lastLoadedBitmap = null;
			
			Log.e("PhotoIndex", "" + mPageNumber);
			Log.e("PhotoURL", mItemsList.get(mPageNumber).URL);
			// Loads with the ARGB display options; the listener swaps in placeholder icons and
			// fades in a successful first load.
			imageLoader.displayImage(mItemsList.get(mPageNumber).URL, imageView,
		    		ImageOperators.UILParameters.getDisplayImageOptionsARGB(), animateFirstDisplayListener);
			imageView.setScaleHandler(DetailPhotosBigActivity.scaleHandler);

			((TextView)rootView.findViewById(R.id.txtImageName)).setText(mItemsList.get(mPageNumber).name);
			FontTypefaceChanger.OverrideFonts(getActivity(), 
					(TextView)rootView.findViewById(R.id.txtImageName), Constants.FontFaces.ExtraLight);
			return rootView;
		}
		
		public int getPageNumber() {
			return mPageNumber;
		}
	}
	
}
