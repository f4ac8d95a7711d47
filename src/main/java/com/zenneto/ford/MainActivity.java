/*
 * Home screen with a toolbar and a side drawer. onCreate registers the log tracker and the cloud
 * notification client, then calls prepareActivity to set the toolbar and drawer toggle and to
 * place MainFragment and DrawerFragment. onPostCreate syncs the toggle, sizes the drawer and asks
 * once for privacy-policy consent. onResume resets BaseApplication's shared content unless
 * REQUEST_FOR_RESULT is set, and onActivityResult uses the content chosen in SubCategoryDialog to
 * pick the next screen.
 */
package com.zenneto.ford;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.fragments.CategoryFragment;
import com.zenneto.ford.fragments.DrawerFragment;
import com.zenneto.ford.fragments.MainFragment;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedToolBarActivity;
import com.zenneto.lib.cloudnotification.UniversalCloudNotification;
import com.zenneto.lib.logtracker.UniversalLogTracker;

public class MainActivity extends ExtendedToolBarActivity {

	/**
	 * Set just before launching a dialog for result, and when it returns a choice, so the next
	 * onResume keeps the current content instead of resetting it.
	 */
	public static boolean REQUEST_FOR_RESULT = false;
	
	/**
	 * Created in prepareActivity during onCreate and used in onPostCreate, so prepareActivity has
	 * to run before onPostCreate.
	 */
	private ActionBarDrawerToggle drawerToggle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_general_container);

		UniversalLogTracker.appLauncher(this); 
		UniversalCloudNotification.appChecker(this);
		UniversalCloudNotification.appLauncher(this, Constants.Strings.AppUID); 
		
		prepareActivity();

		
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Syncing after the state restore makes the toolbar's indicator match whether the drawer
		// is open.
		drawerToggle.syncState();
		
		Point size = new Point();
	    getWindowManager().getDefaultDisplay().getSize(size);
	    int screenWidth = size.x;
		
	    
	    TypedValue typedValue = new TypedValue();
	    int mActionBarSize;
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
	    	mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
	    } else {
	    	// When the theme gives no action bar size, 56 dp is used.
	    	mActionBarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
	    }

		// The drawer fills the screen except for one action-bar-wide strip: a 1080 px screen with
		// a 168 px action bar gives a 912 px drawer.
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(screenWidth - mActionBarSize, DrawerLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.START;
	    findViewById(R.id.drawer_frame).setLayoutParams(params);
	    
		if (BaseApplication.Session.PROJECT_PROPERTIES != null && BaseApplication.Session.PROJECT_PROPERTIES.containsKey("PrivacyPolicyText")) {
			if (!new CacheUtils(this).getIsPrivacyPolicyConfirm()) {
				
				// A reply of 1 stores the consent so the dialog never shows again, and 0 closes
				// the activity. Until consent is stored, the dialog comes back every time
				// onPostCreate runs.
				DialogOperators.ShowConfirm(this, BaseApplication.Session.PROJECT_PROPERTIES.get("PrivacyPolicyText"), "Gizlilik Sözleşmesi", new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						if (msg.what == 1) {
							new CacheUtils(MainActivity.this).setPrivacyPolicyConfim(true);
						}
						if (msg.what == 0) {
							finish();
						}
					}
				});
				
			}
		}
	    
	    
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	    	 // setElevation takes pixels, so 15 is a raw pixel value; it is set only on API 21 and
	    	 // above, where the method exists.
	    	 findViewById(R.id.tool_bar).setElevation(15);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared here, so it protects only the one resume that follows a dialog
		// result.
		if (!REQUEST_FOR_RESULT) {
			BaseApplication.ResetContent();
		} else {
			REQUEST_FOR_RESULT = false;
		}
		
		BaseApplication.IS_HOME_REQUESTED = false;
		
		
		// After a fatal error, any resume sends the user back through SplashActivity and closes
		// this screen.
		if (BaseApplication.IS_FATAL_ERROR_OCCURED) {
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
				
		// After a choice in the sub-category dialog, the last selected content's "Type" decides the
		// next screen; a sub-category reopens the same dialog with the same request code.
		if (requestCode == SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE && resultCode == RESULT_OK) {
			// The resume that follows keeps the chosen content for the screen opened here.
			REQUEST_FOR_RESULT = true;
			// Type is read with an empty default; a Type matching none of the three branches opens
			// nothing.
			if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Category)) {
				startActivity(new Intent(this, CategoryActivity.class));
				overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
			} else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.SubCategory)) {
				// The chosen content becomes the static selection before the same dialog is
				// reopened, so nested sub-categories can be walked one level per result.
				CategoryFragment.SELECTED_ITEM = BaseApplication.GetLastContent();
				
				startActivityForResult(new Intent(this, SubCategoryDialog.class), SubCategoryDialog.SUB_CATEGORY_DIALOG_CODE);
				overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
				
			} else if (JSONOperators.getString(BaseApplication.GetLastContent(), "Type", "").equals(Constants.ServiceTypes.Page.Detail)) {
				startActivity(new Intent(this, DetailHolderActivity.class));
				overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
				
			}
		}

		
	}
	
	@Override
	protected void prepareActivity() {
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		
		// The two zeros are the open and close description string resources.
		drawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar, 0, 0){
            @Override
            public void onDrawerClosed(View v)
            {
                super.onDrawerClosed(v);
            }

            @Override
            public void onDrawerOpened(View v)
            {
                super.onDrawerOpened(v);
            }
        };
        
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerListener(drawerToggle);
		
		
		Fragment mContent = new MainFragment();
		Fragment mDrawer = new DrawerFragment();
		
		// Content and drawer fragments are replaced in two separate transactions, each committed
		// on its own.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_frame, mDrawer).commit();

	}

}
