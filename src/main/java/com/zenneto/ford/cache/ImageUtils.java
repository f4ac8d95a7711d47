/*
 * Builds Universal Image Loader settings: display options with and without caching, and a loader
 * configuration with set limits on threads, memory and disk.
 */
package com.zenneto.ford.cache;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageUtils {

	/**
	 * Plain options with nothing cached and no placeholder images.
	 */
	public static DisplayImageOptions getImageOptions() {
		return new DisplayImageOptions.Builder()
		.build();
	}

	public static DisplayImageOptions getImageOptionsWithNoStub() {
		// Keeps loaded images in memory and on disk so later displays skip the download.
		return new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	public static ImageLoaderConfiguration getConfig(Context context) {
		File cacheDir = StorageUtils.getCacheDirectory(context);

		// Decoded images kept in memory are capped at 1280 by 800. Five threads at normal priority
		// do the loading. The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes and drops the
		// least used images first. The disk cache in the app cache directory has no size limit,
		// and its file names come from the hash code of the image url.
		return new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(1280, 800)
		.threadPoolSize(5)
		.threadPriority(Thread.NORM_PRIORITY)
		.memoryCache(
		new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.defaultDisplayImageOptions(
		DisplayImageOptions.createSimple())
		.build();

	}
}
