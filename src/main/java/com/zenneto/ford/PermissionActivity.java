/*
 * Intro screen that collects location and storage permissions. A slide is added only for a
 * permission not yet granted. The navigation policy blocks moving forward from a slide until its
 * permission is granted. When forward movement is blocked, the listener requests that permission,
 * and onRequestPermissionsResult moves to the next slide once it is granted. Skipping is disabled.
 */
package com.zenneto.ford;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenneto.ford.utils.PermissionOperators;
import com.zenneto.lib.materialintro.app.IntroActivity;
import com.zenneto.lib.materialintro.app.NavigationPolicy;
import com.zenneto.lib.materialintro.app.OnNavigationBlockedListener;
import com.zenneto.lib.materialintro.slide.SimpleSlide;
import com.zenneto.lib.materialintro.slide.Slide;

public class PermissionActivity extends IntroActivity {

	
	private PermissionOperators permissionOperators = new PermissionOperators();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSkipEnabled(false);
		setFinishEnabled(true);

		Slide locationSlide = new SimpleSlide.Builder()
			.title("Konum Servisleri")
			.description("Ford Türkiye uygulamasını kullanabilmek için Konum Servisleri izni gerekmektedir.")
			.background(R.color.material_grey_100)
			.backgroundDark(R.color.App_PrimaryDark_Color)
			.image(R.drawable.permission_location)
			.build();
		
		if (!permissionOperators.isLocationPermissionGranded(this)) {
			addSlide(locationSlide);
		}
		
		Slide storageSlide = new SimpleSlide.Builder()
			.title("Depolama Alanı")
			.description("Ford Türkiye uygulamasını kullanabilmek için Depolama Alanına erişim izni gerekmektedir.")
			.background(R.color.material_grey_100)
			.backgroundDark(R.color.App_PrimaryDark_Color)
			.image(R.drawable.permission_storage)
			.build();
		
		if (!permissionOperators.isStoragePermissionGranded(this)) {
			addSlide(storageSlide);
		}
		
		addOnNavigationBlockedListener(new OnNavigationBlockedListener() {
			@Override
			public void onNavigationBlocked(int position, int direction) {
				Slide slide = getSlide(position);
				// Slides are matched by identity against the two local slide instances, so a slide
				// is recognised even when only one of them was added.
				if (slide == locationSlide) {
					permissionOperators.requestLocationPermission(PermissionActivity.this);
				}
				if (slide == storageSlide) {
					permissionOperators.requestStoragePermission(PermissionActivity.this);
				}
			}
		});
		
		setNavigationPolicy(new NavigationPolicy() {
			@Override
			public boolean canGoForward(int position) {
				Slide slide = getSlide(position);
				if (slide == locationSlide) {
					return permissionOperators.isLocationPermissionGranded(getApplicationContext());
				} else if (slide == storageSlide) {
					return permissionOperators.isStoragePermissionGranded(getApplicationContext());
				}
				// Any slide other than the two permission slides can never be left forward.
				return false;
			}

			@Override
			public boolean canGoBackward(int position) {
				// Moving backward is always allowed, whatever has been granted.
				return true;
			}
		});

		
	}
	  @Override 
	  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	 
		if (requestCode == PermissionOperators.REQUEST_LOCATION_PERMISSION) { 
			// Only the first result is checked; a denial leaves the user on the slide, and the
			// next forward attempt is blocked again, which requests the permission once more.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
				nextSlide();
			}
		}
		if (requestCode == PermissionOperators.REQUEST_STORAGE_PERMISSION) { 
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				nextSlide();
			}
		}
	 
	  }

}
