/*
 * Shows a detail page by placing DetailHolderFragment in the content frame and DrawerFragment in a
 * side drawer, and runs the download and unpacking of a 360° package for it. Static fields hold
 * the current activity, its progress views, the running download task and the loaded JSON details,
 * so code without an instance can reach them through StartPackageDownload and the static handlers.
 * LargeFileDownloader reports progress to handlerDownloadProgress and its result to
 * handlerDownloadComplete. On success, that handler unzips using CAR360_DETAIL's PageID, and
 * Decompressor then calls handlerUnzipComplete, which records the update in the cache and offers
 * the 360° view. The downloading and unzipping flags decide what the back button does.
 */
package com.zenneto.ford;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.enums.DownloaderStatus;
import com.zenneto.ford.fragments.CategoryFragment;
import com.zenneto.ford.fragments.DetailHolderFragment;
import com.zenneto.ford.fragments.DrawerFragment;
import com.zenneto.ford.services.LargeFileDownloader;
import com.zenneto.ford.utils.Decompressor;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.FileOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedToolBarActivity;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container to show detail holder page.
 * {@link DetailHolderFragment} 
 */
public class DetailHolderActivity extends ExtendedToolBarActivity {

	/*Static references*/
	private static Context STATIC_CONTEXT = null;
	/**
	 * Used as the owner when starting Detail360ViewActivity from the static unzip handler.
	 */
	private static ExtendedToolBarActivity STATIC_ACTIVITY = null;
	private static ProgressBar PROGRESS_BAR = null;
	private static TextView TXT_PROGRESS_DETAIL = null;
	/**
	 * The running LargeFileDownloader, kept so a confirmed back press can cancel it.
	 */
	private static AsyncTask<String, Integer, DownloaderStatus> PROCESS_DOWNLOADER_ASYNC = null;
	
	/*Drawer reference*/
	private ActionBarDrawerToggle DRAWER_TOGGLE;
	
	/*Static properties*/
	public static List<JSONObject> DETAIL_ITEMS = null;
	/**
	 * Must be set before a download completes: both completion handlers read its PageID, and the
	 * unzip handler also reads its last-update text.
	 */
	public static JSONObject CAR360_DETAIL = null;
	public static JSONObject CARCOLORPALETTE_DETAIL = null;
	public static List<JSONObject> CARPHOTOS_DETAIL_ITEMS = null;
	public static List<JSONObject> CARVIDEOS_DETAIL_ITEMS = null;
	
	/*Static general values*/
	public static int BITMAP_SAMPLE_SIZE_FOR_HEAP = 1;
	
	/**
	 * Set by StartPackageDownload and cleared by the download handler or a confirmed cancel; while
	 * true, back asks for confirmation.
	 */
	public static boolean IS_CAR360_DOWNLOADING = false;
	/**
	 * True from UnzipPackage until handlerUnzipComplete runs; while true, back only shows a toast.
	 */
	public static boolean IS_CAR360_UNZIPPING = false;
	/**
	 * True when the cache holds a last-update value for the current content, or once a package has
	 * been unpacked.
	 */
	public static boolean IS_CAR360_DETAIL_LOADED = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_container);

		// Both static references point at the newest instance, so the static handlers always
		// update the most recently created screen.
		STATIC_CONTEXT = this;
		STATIC_ACTIVITY = this;
		
		/*Reset values*/
		CAR360_DETAIL = null;
		CARCOLORPALETTE_DETAIL = null;
		IS_CAR360_DOWNLOADING = false;
		IS_CAR360_UNZIPPING = false;
		IS_CAR360_DETAIL_LOADED = false;
		
		// Static so the static download and unzip handlers can update these views.
		PROGRESS_BAR = (ProgressBar)findViewById(R.id.progressBar);
		TXT_PROGRESS_DETAIL = (TextView)findViewById(R.id.txtProgress);
		
		Runtime runTimeEnv = Runtime.getRuntime();
		final long maxMemory = runTimeEnv.maxMemory();
		Log.e("Dalvik", "MaxHeapSize: " + Long.toString(maxMemory / (1024 * 1024)) + "MB");
		
		//We assume that 192MB is still not enough!
		if (maxMemory < 192 * 1024 * 1024 - 2) {
			BITMAP_SAMPLE_SIZE_FOR_HEAP = 2;
			Log.e("BitmapFactory", "Sample size set: 2");
		} else {
			BITMAP_SAMPLE_SIZE_FOR_HEAP = 1;
		}
		
		
		/*Check if there is a cached CAR360 detail*/
		try {
			// A null last-update date for this content's ID means no package has been unpacked
			// yet. A JSONException leaves the flag at the false value set above.
			String whenUpdated = (new CacheUtils(this)).getDeviceDataLastUpdate(BaseApplication.GetLastContent().getInt("ID"));
			if (whenUpdated == null) {
				IS_CAR360_DETAIL_LOADED = false;
			}
			else
				IS_CAR360_DETAIL_LOADED = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		prepareActivity();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer toggle's indicator with the drawer's state after restoration.
		DRAWER_TOGGLE.syncState();
		
		//Set drawer size dynamically
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x;
		
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		else
		{
			// Without the theme's value, the bar is taken as 56dp high.
			actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
		}
		
		// The drawer fills the screen width minus one action bar height. For example, a 1080 px
		// wide screen with a 168 px bar gives a 912 px drawer, which leaves a strip of content
		// visible.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width - actionBarHeight, DrawerLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.START;
		findViewById(R.id.drawer_frame).setLayoutParams(params);
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			findViewById(R.id.tool_bar).setElevation(15);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A home request set by the toolbar button makes each resumed activity of this kind
		// finish, unwinding the stack to the home screen.
		if (BaseApplication.IS_HOME_REQUESTED)
			finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The sub-category dialog's result is routed by the last content's Type. A sub-category
		// opens the dialog again with the same request code, so the chain continues here until a
		// category or detail page is picked.
		if (requestCode == SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE && resultCode == RESULT_OK) {
			if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
				this.startActivity(new Intent(this, CategoryActivity.class));
				this.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
			}
			else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
				CategoryFragment.SELECTED_ITEM = BaseApplication.GetLastContent();
				this.startActivityForResult(new Intent(this, SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
				this.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
			}
			else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
				this.startActivity(new Intent(this, DetailHolderActivity.class));
				this.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
			}
		}
	}
	@Override
	public void onBackPressed() {
		if (IS_CAR360_UNZIPPING) {
			// The screen stays, so a home request made with this back is dropped.
			BaseApplication.IS_HOME_REQUESTED = false;
			Toast.makeText(this, "Paket açılıyor. Lütfen bekleyiniz.", Toast.LENGTH_SHORT).show();
		}
		else if (IS_CAR360_DOWNLOADING) {
			// Asks before leaving. On confirm, the task is cancelled and the flag cleared, and the
			// repeated back call then falls through to the finish branch.
			DialogOperators.ShowConfirm(STATIC_CONTEXT, "Devam eden paket yüklemesi iptal edilecek.\n" + 
					"Çıkmak istediğinizden emin misiniz?", Constants.Strings.AppName, new Handler() {

						@Override
						public void dispatchMessage(Message msg) {
							/*1: confirmed*/
							if (msg.what == 1) {
								PROCESS_DOWNLOADER_ASYNC.cancel(true);
								PROCESS_DOWNLOADER_ASYNC = null;
								IS_CAR360_DOWNLOADING = false;
								
								DetailHolderActivity.this.onBackPressed();
							}
							else
								BaseApplication.IS_HOME_REQUESTED = false;
						}
					});
		}
		else {
			this.finish();
			this.overridePendingTransition(R.anim.anim_fade, R.anim.anim_fadeout);
		}
		
	}

	@Override
	protected void prepareActivity() {
		
		/*Init toolbar*/
		Toolbar toolBarTitle = (Toolbar)findViewById(R.id.tool_bar);
		// Sets the home request before backing out, so onResume in the activities below can finish
		// too.
		toolBarTitle.findViewById(R.id.btn_tool_bar_home).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaseApplication.IS_HOME_REQUESTED = true;
				DetailHolderActivity.this.onBackPressed();
			}
		});
		setSupportActionBar(toolBarTitle);
		
		FontTypefaceChanger.OverrideFonts(this, TXT_PROGRESS_DETAIL, Constants.FontFaces.Regular);
		DRAWER_TOGGLE = new ActionBarDrawerToggle(
				this, (DrawerLayout) findViewById(R.id.drawer_layout), toolBarTitle, 0, 0) 
		{
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				
			}
		};
		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerListener(DRAWER_TOGGLE);
		Fragment mContent = new DetailHolderFragment();
		Fragment mDrawer = new DrawerFragment();
		
		// Each fragment replaces its frame in its own transaction, so recreating the activity
		// swaps in fresh fragments instead of stacking them.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_frame, mDrawer).commit();
	}
	
	/*Download handlers*/
	private static Handler handlerDownloadComplete = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Cleared for every result code, so back works normally once the downloader has
			// reported.
			IS_CAR360_DOWNLOADING = false;
			
			TXT_PROGRESS_DETAIL.setVisibility(View.INVISIBLE);
			/*0: completed*/
			if (msg.what == 0) {
				if (PROGRESS_BAR != null)
					PROGRESS_BAR.setIndeterminate(true);
				/*Unzip file*/
				try {
					int pageId = DetailHolderActivity.CAR360_DETAIL.getInt("PageID");
					UnzipPackage(pageId);
				} catch (Exception e) {
					DialogOperators.ShowAlert(DetailHolderActivity.STATIC_CONTEXT, 
							"Parametre hatası.\nPaket açılamıyor.", Constants.Strings.AppName);
					e.printStackTrace();
					// Returns so that an unzip failure shows only this alert.
					return;
				}
			}
			/*-1: connection error*/
			if (msg.what == -1) {
				DialogOperators.ShowAlert(DetailHolderActivity.STATIC_CONTEXT, 
						"Paket indirilemiyor.\nBağlantınızı kontrol ediniz.", Constants.Strings.AppName);
				PROGRESS_BAR.setVisibility(View.GONE);
			}
			/*-2: download failed, retry*/
			if (msg.what == -2) {
				DialogOperators.ShowAlert(DetailHolderActivity.STATIC_CONTEXT, 
						"Paket indirilemiyor.\nLütfen tekrar deneyiniz.", Constants.Strings.AppName);
				PROGRESS_BAR.setVisibility(View.GONE);
			}
		}
	};
	private static Handler handlerUnzipComplete = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			IS_CAR360_UNZIPPING = false;
			
			PROGRESS_BAR.setVisibility(View.INVISIBLE);
			TXT_PROGRESS_DETAIL.setVisibility(View.INVISIBLE);
			
			try{
				/*Update DeviceData tbl*/
				int pageId = DetailHolderActivity.CAR360_DETAIL.getInt("PageID");
				// The same page ID and formatted date are written to the cache, so a later
				// onCreate for this content sees a stored date and marks the detail as loaded.
				String whenLastUpdate = DetailHolderActivity.CAR360_DETAIL.getString("whenLastUpdateFormatted");
				
				CacheUtils cacheUtils = new CacheUtils(STATIC_CONTEXT);
				cacheUtils.setDeviceDataLastUpdate(pageId, whenLastUpdate);
				IS_CAR360_DETAIL_LOADED = true;
				DialogOperators.ShowConfirm(STATIC_CONTEXT, "360° görünüm şimdi hazır. Görüntülemek ister misiniz?", 
						Constants.Strings.AppName, "Evet", "Hayır", new Handler(){

							@Override
							public void dispatchMessage(Message msg) {
								/*1: confirmed*/
								if (msg.what == 1) {
									STATIC_ACTIVITY.startActivity(new Intent(STATIC_ACTIVITY, Detail360ViewActivity.class));
									STATIC_ACTIVITY.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
								}
							}
						
					});
			}
			catch(Exception ex){
				DialogOperators.ShowAlert(DetailHolderActivity.STATIC_CONTEXT, 
						"Parametre hatası.\nPaket açılamıyor.", Constants.Strings.AppName);
				ex.printStackTrace();
			}
		}
	};
	private static Handler handlerDownloadProgress = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The downloader sends the progress value in msg.what, not in a payload.
			if (PROGRESS_BAR != null)
				PROGRESS_BAR.setProgress(msg.what);
		}
	};
	
	/*Downloader*/
	public static void StartPackageDownload(String fileUrl, int carId) {
		IS_CAR360_DOWNLOADING = true;
		
		// Resets the bar, which may still show the previous download's value.
		PROGRESS_BAR.setProgress(0);
		PROGRESS_BAR.setVisibility(View.VISIBLE);
		TXT_PROGRESS_DETAIL.setText("360° görünüm indiriliyor..");
		TXT_PROGRESS_DETAIL.setVisibility(View.VISIBLE);
		
		// The file is saved as CarData_<carId>.zip. UnzipPackage rebuilds this name from
		// CAR360_DETAIL's PageID, so callers must pass that same PageID as carId.
		PROCESS_DOWNLOADER_ASYNC = new LargeFileDownloader(handlerDownloadComplete, 
				handlerDownloadProgress)
			.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 
					new String[]{fileUrl, "CarData_" + carId + ".zip"});
	}
	private static void UnzipPackage(int carId) {
		IS_CAR360_UNZIPPING = true;
		
		File externalPath = Environment.getExternalStorageDirectory();
		// Removes any earlier extracted folder first, so files from an older package cannot mix
		// with the new ones.
		FileOperators.DeleteFileRecursive(externalPath.getAbsolutePath() + 
				Constants.FilePaths.CarsPath + "/CarData_" + carId);
		
		TXT_PROGRESS_DETAIL.setText("Kütüphane kaydediliyor..");
		TXT_PROGRESS_DETAIL.setVisibility(View.VISIBLE);
		// Extracts the zip from the download folder into the cars folder under CarData_<id>.
		// Decompressor is given handlerUnzipComplete, which resets the unzipping flag.
		Decompressor unzip = new Decompressor("CarData_" + carId + ".zip", externalPath.getAbsolutePath() + 
				Constants.FilePaths.DownloadPath, externalPath.getAbsolutePath() + Constants.FilePaths.CarsPath + 
				"/CarData_" + carId, handlerUnzipComplete);
		unzip.Run();
	}
}
