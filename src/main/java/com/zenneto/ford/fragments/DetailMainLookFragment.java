/*
 * Builds a car detail page from a JSON object assigned to FRAGMENT_DATA before the view is
 * created, filling its spot text, body text and up to two photos; the big title comes from
 * BaseApplication's last content instead. The 360° links read DetailHolderActivity's static flags
 * and CAR360_DETAIL to decide what happens. They ask to download or update the package, warn that
 * one is downloading or unzipping, or open Detail360ViewActivity once the cached package's update
 * stamp matches. Photos load through the shared ImageLoader, whose listener shows placeholder
 * icons and fades each URL in only on its first display. A scroll-to-top button appears once the
 * page scrolls.
 */
package com.zenneto.ford.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenneto.ford.BaseApplication;
import com.zenneto.ford.Detail360ViewActivity;
import com.zenneto.ford.DetailHolderActivity;
import com.zenneto.ford.R;
import com.zenneto.ford.cache.CacheUtils;
import com.zenneto.ford.enums.Constants;
import com.zenneto.ford.utils.ButtonOnClickEffect;
import com.zenneto.ford.utils.DialogOperators;
import com.zenneto.ford.utils.FontTypefaceChanger;
import com.zenneto.ford.utils.ImageOperators;
import com.zenneto.ford.utils.JSONOperators;
import com.zenneto.ford.views.ExtendedScrollView;
import com.zenneto.ford.views.ResizedImageView;
import com.zenneto.lib.logtracker.UniversalLogTracker;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailMainLookFragment extends Fragment {

	// VARIABLES
	public JSONObject FRAGMENT_DATA = null;
	
	private ImageLoader imageLoader = null;

	/**
	 * One listener serves both images, so its record of already-shown URLs covers both of them.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	private RelativeLayout layout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in the field before anything else because prepareFragmentData finds the title
		// view through it.
		layout = (RelativeLayout) inflater.inflate(R.layout.layout_detail_mainlook, null);

		imageLoader = ImageLoader.getInstance();

		// The loader is a shared singleton, so the default configuration is applied only when no
		// earlier caller has configured it.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}

		if (!prepareFragmentData()) {
			return layout;
		}

		final ExtendedScrollView scrollDetail = (ExtendedScrollView) layout.findViewById(R.id.scrollDetail);
		TextView txtTitle = (TextView) layout.findViewById(R.id.txtDetailTitleBig);
		TextView txtDetail360Big = (TextView) layout.findViewById(R.id.txtDetail360Big);
		TextView txtDetail360Small = (TextView) layout.findViewById(R.id.txtDetail360Small);
		TextView txtDetailSpot = (TextView) layout.findViewById(R.id.txtDetailSpot);
		TextView txtDetailText = (TextView) layout.findViewById(R.id.txtDetailText);
		ResizedImageView imgDetailImage1 = (ResizedImageView) layout.findViewById(R.id.imgDetailMainLook1);
		ResizedImageView imgDetailImage2 = (ResizedImageView) layout.findViewById(R.id.imgDetailMainLook2);
		final ImageButton btnScrollTop = (ImageButton) layout.findViewById(R.id.btnDetailScrollTop);

		// Checks run in order: no package yet (busy or ask to download), package outdated (ask to
		// update), otherwise open the 360 view.
		View.OnClickListener detail360ClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// 360 Dosyası indirilmiş mi? Yoksa indiriliyor mu? Açılıyor mu?
					if (!DetailHolderActivity.IS_CAR360_DETAIL_LOADED) {
						// 360 indiriliyor mu?
						if (DetailHolderActivity.IS_CAR360_DOWNLOADING) {
							// A download already in progress is reported instead of offering a
							// second one.
							DialogOperators.ShowAlert(getActivity(), "360° Paket indiriliyor. Lütfen bekleyiniz.", Constants.Strings.AppName);
							return;
						}
						
						// 360 açılıyor mu?
						if (DetailHolderActivity.IS_CAR360_UNZIPPING) {
							DialogOperators.ShowAlert(getActivity(), "360° Paket hazırlanıyor. Lütfen bekleyiniz.", Constants.Strings.AppName);
							return;
						}
						
						// Yukarıdakilerin biri değil ise, 360 indir diye sorulacak
						// Sorulsun
						DialogOperators.ShowConfirm(getActivity(), "Bu otomobili 360° inceleyebilmek için üç boyutlu data paketi indirilsin mi?", Constants.Strings.AppName, "Evet",
								"Hayır", new Handler(){

									@Override
									public void dispatchMessage(Message msg) {
										// Only msg.what 1 starts a download; any other value
										// leaves everything as is.
										if (msg.what == 1) {
											try {
												// The package URL is the first entry of Files.Zips;
												// a missing key or an empty Zips array throws
												// JSONException, which shows the no-valid-package
												// alert.
												int carID = DetailHolderActivity.CAR360_DETAIL.getInt("PageID");
												String file360url = DetailHolderActivity.CAR360_DETAIL
														.getJSONObject("Files").getJSONArray("Zips").getJSONObject(0)
														.getString("URL");

												DetailHolderActivity.StartPackageDownload(file360url, carID);
											} catch (Exception e) {
												DialogOperators.ShowAlert(getActivity(), "İndirilecek geçerli bir paket bulunamadı.", Constants.Strings.AppName);
												e.printStackTrace();
											}
										}
									}
							
						});
						// The 360 view is not opened here; the user has to tap again once the
						// package is ready.
						return;
					}
					
					// Önbellekteki paketin güncelleme tarihi:
					CacheUtils cu = new CacheUtils(getActivity());
					// The cache is looked up by the last content's ID, while downloads are keyed
					// by CAR360_DETAIL's PageID.
					int carID = BaseApplication.GetLastContent().getInt("ID");

					// The stamps are compared as exact strings, so any difference counts as an
					// update; if the cache returns null, equals throws and the outer catch shows
					// the read-error toast.
					String cachedDataLastUpdate = cu.getDeviceDataLastUpdate(carID);
					String databaseDataLastUpdate = DetailHolderActivity.CAR360_DETAIL.getString("whenLastUpdateFormatted");

					// Önbellekteki paket güncel değilse, yenisi indirilsin mi diye sorulur
					if (!cachedDataLastUpdate.equals(databaseDataLastUpdate)) {
						DialogOperators.ShowConfirm(getActivity(), "Bu otomobil için üç boyutlu data paketi güncellemesi yayınlanmıştır. Şimdi indirilsin mi?", Constants.Strings.AppName, "Evet",
								"Hayır", new Handler() {

							@Override
							public void dispatchMessage(Message msg) {
								// As on the first download prompt, a failure here alerts the
								// user.
								if (msg.what == 1) {
									try {
										int carID = DetailHolderActivity.CAR360_DETAIL.getInt("PageID");
										String file360url = DetailHolderActivity.CAR360_DETAIL
												.getJSONObject("Files").getJSONArray("Zips").getJSONObject(0)
												.getString("URL");
										
										DetailHolderActivity.StartPackageDownload(file360url, carID);
									} catch (Exception e) {
										DialogOperators.ShowAlert(getActivity(), "İndirilecek geçerli bir paket bulunamadı.", Constants.Strings.AppName);
										e.printStackTrace();
									}
								}
							}
						});
						return;
					}
				} catch (Exception e) {
					// Any failure reading the cache or CAR360_DETAIL, including a null
					// CAR360_DETAIL, lands here and the 360 view is not opened.
					e.printStackTrace();
					UniversalLogTracker.exceptionFailTracker(getActivity(), this.getClass(), e);

					Toast.makeText(getActivity(), "Dosya okuma hatası.", Toast.LENGTH_SHORT).show();
					return;					
				}
				
				// Güncel paket bizde var. 360View açılır.
				getActivity().startActivity(new Intent(getActivity(), Detail360ViewActivity.class));
				getActivity().overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fade);
			}
		};
		
		txtDetail360Big.setOnClickListener(detail360ClickListener);
		txtDetail360Small.setOnClickListener(detail360ClickListener);

		btnScrollTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollDetail.smoothScrollTo(0, 0);
			}
		});

		scrollDetail.setOnScrollViewListener(new ExtendedScrollView.OnScrollViewListener() {

			@Override
			public void onScrollChanged(com.zenneto.ford.views.ExtendedScrollView v, int l, int t, int oldl,
					int oldt) {

				// Runs on every scroll change; nothing in this class hides the button again.
				btnScrollTop.setVisibility(View.VISIBLE);

			}
		});

		// Set fonts
		FontTypefaceChanger.OverrideFonts(getActivity(), txtDetail360Big, Constants.FontFaces.SemiBold);
		FontTypefaceChanger.OverrideFonts(getActivity(), txtDetail360Small, Constants.FontFaces.ExtraLight);
		FontTypefaceChanger.OverrideFonts(getActivity(), txtTitle, Constants.FontFaces.SemiBold);
		FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailSpot, Constants.FontFaces.SemiBold);
		FontTypefaceChanger.OverrideFonts(getActivity(), txtDetailText, Constants.FontFaces.Regular);

		// Set touch effect
		ButtonOnClickEffect.ApplyWithAlpha(btnScrollTop);

		// Eğer 360 verisi getirilmemişse, eğer getirilme aşamasında ise default
		// olarak ekrandan kaldır.
		if (DetailHolderActivity.CAR360_DETAIL == null) {
			// Checked only once, at view creation, so this code does not show the section if the
			// 360 detail arrives later.
			layout.findViewById(R.id.layoutDetail360).setVisibility(View.GONE);
		}

		try {
			// Missing text keys fall back to an empty string instead of failing.
			txtDetailSpot.setText(JSONOperators.getString(FRAGMENT_DATA, "SpotText", ""));
			txtDetailText.setText(JSONOperators.getString(FRAGMENT_DATA, "Contents", ""));

			// A missing Files or Photos key throws JSONException, which the catch below turns into
			// the read-error toast.
			JSONObject filesObj = FRAGMENT_DATA.getJSONObject("Files");

			if (filesObj == null) {
				return layout;
			}

			JSONArray photos = filesObj.getJSONArray("Photos");

			if (photos == null) {
				return layout;
			}

			if (photos.length() == 0) {
				return layout;
			}

			// Only the first two photos are used: index 0 goes to the first image and index 1 to
			// the second, and the loop stops at index 2; with five photos, three are ignored.
			for (int i = 0; i < photos.length(); i++) {
				if (i > 1)
					break;

				JSONObject filePart = photos.getJSONObject(i);

				String fileUrl = filePart.getString("URL");

				if (i == 0) {
					// The image is made visible before loading starts so that the placeholder icon
					// from the listener can be seen.
					imgDetailImage1.setVisibility(View.VISIBLE);
					imageLoader.displayImage(fileUrl, imgDetailImage1, ImageOperators.UILParameters
							.getDisplayImageOptionsARGB(), animateFirstDisplayListener);
				}

				if (i == 1) {
					imgDetailImage2.setVisibility(View.VISIBLE);
					imageLoader.displayImage(fileUrl, imgDetailImage2, ImageOperators.UILParameters
							.getDisplayImageOptionsARGB(), animateFirstDisplayListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			UniversalLogTracker.exceptionFailTracker(getActivity(), this.getClass(), e);

			Toast.makeText(getActivity(), "Dosya okuma hatası.", Toast.LENGTH_SHORT).show();
			return layout;
		}

		return layout;
	}

	/**
	 * Returns false only when FRAGMENT_DATA is null; otherwise it sets the title from the last
	 * content's Name, or an empty string, and returns true.
	 */
	private boolean prepareFragmentData() {
		if (FRAGMENT_DATA == null)
			return false;

		TextView txtDetailTitle = (TextView) layout.findViewById(R.id.txtDetailTitleBig);
		txtDetailTitle.setText(JSONOperators.getString(BaseApplication.GetLastContent(), "Name", ""));

		return true;
	}

	/**
	 * Handles every stage of loading: a download icon while loading, a cloud-off icon on failure,
	 * and a fitted image on success.
	 */
	public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URLs that have already faded in for this listener; kept as a synchronized list so that
		 * adds and lookups from callbacks do not interleave.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			ImageView imageView = (ImageView) view;
			// CENTER shows the small icon at its own size rather than stretching it across the
			// view.
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.ic_cloud_download);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			ImageView imageView = (ImageView) view;
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageResource(R.drawable.ic_cloud_off);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// With no bitmap, the view keeps whatever placeholder was last set.
			if (loadedImage == null) {
				Log.e("PhotoBitmap", "NULL");
				return;
			}

			ImageView imageView = (ImageView) view;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// For example, the first completion of URL A fades in over 500 ms and records A; a
			// later completion of A displays with no animation.
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				displayedImages.add(imageUri);
			}
		}

		/**
		 * Empties the record so that each URL fades in again on its next load.
		 */
		public void clear() {
			displayedImages.clear();
		}
	}
}
