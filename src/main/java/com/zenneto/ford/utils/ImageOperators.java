/*
 * Produces desaturated copies of bitmaps and shared display options for the Universal Image Loader
 * library. Each bitmap method draws the source onto a new ARGB_8888 bitmap of the same size
 * through a ColorMatrix saturation filter, leaving the source untouched; makeGrayscaleLoader then
 * redraws part of the source in color to show progress. UILParameters builds each
 * DisplayImageOptions on first request and returns that same instance afterwards.
 */
package com.zenneto.ford.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zenneto.ford.R;

public class ImageOperators {

	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cMatrix = new ColorMatrix();
		// Saturation 0 maps every pixel to its luminance, giving grey while alpha is kept.
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cMatrix);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public static Bitmap toGrayscale(Bitmap bmpOriginal, float saturation) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cMatrix = new ColorMatrix();
		Log.e("Grayscale", "Saturation: " + saturation);
		// With ColorMatrix, 0 gives grey, 1 leaves colors unchanged and values between blend the
		// two, so 0.5 gives half-saturated colors.
		cMatrix.setSaturation(saturation);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cMatrix);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public static Bitmap makeGrayscaleLoader(Bitmap bmpOriginal, float percent) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();
		// The colored share of the width, truncated: width 200 and percent 0.25 give 50, so
		// columns 0 to 49 show color and the rest stay grey.
		int loadedWidth = (int) (width * percent);
		Log.e("Grayscale", "LoadedWidth: " + loadedWidth);
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paintGrayscale = new Paint();
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cMatrix);
		paintGrayscale.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paintGrayscale);
		Paint paint = new Paint();
		// Equal source and destination rectangles copy the left strip unscaled over the grey
		// layer, and this paint has no filter, so the strip keeps its original colors.
		c.drawBitmap(bmpOriginal, new Rect(0, 0, loadedWidth, height), new Rect(0, 0, loadedWidth, height), paint);
		return bmpGrayscale;
	}

	public static class UILParameters {

		/**
		 * RGB variants use RGB_565, which drops alpha and takes half the memory per pixel of
		 * ARGB_8888.
		 */
		static DisplayImageOptions displayImageOptionsRGB = null;

		public static DisplayImageOptions getDisplayImageOptionsRGB() {
			if (displayImageOptionsRGB == null) {
				// Images are scaled to the target size, cached on disk but not in memory, EXIF
				// orientation is ignored, and R.drawable.ic_alert is shown when loading fails.
				displayImageOptionsRGB = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnFail(R.drawable.ic_alert)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(false)
						.build();
			}
			return displayImageOptionsRGB;
		}

		static DisplayImageOptions displayImageOptionsRGBStreched = null;

		public static DisplayImageOptions getDisplayImageOptionsRGBStreched() {
			if (displayImageOptionsRGBStreched == null) {
				// Same as the RGB options except EXACTLY_STRETCHED, which also enlarges images to
				// fill the target.
				displayImageOptionsRGBStreched = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnFail(R.drawable.ic_alert)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(false)
						.build();
			}
			return displayImageOptionsRGBStreched;
		}

		static DisplayImageOptions displayImageOptionsARGB = null;

		public static DisplayImageOptions getDisplayImageOptionsARGB() {
			if (displayImageOptionsARGB == null) {
				// ARGB_8888 keeps the alpha channel, for images that need transparency.
				displayImageOptionsARGB = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.showImageOnFail(R.drawable.ic_alert)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(false)
						.build();
			}
			return displayImageOptionsARGB;
		}

		static DisplayImageOptions displayImageOptionsARGBStreched = null;

		public static DisplayImageOptions getDisplayImageOptionsARGBStreched() {
			if (displayImageOptionsARGBStreched == null) {
				displayImageOptionsARGBStreched = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.showImageOnFail(R.drawable.ic_alert)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.considerExifParams(false)
						.build();
			}
			return displayImageOptionsARGBStreched;
		}

	}

}
