package com.ralnetia.guiren.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralnetia.guiren.DamiApp;

import java.io.IOException;

/**
 * Shows network and local ("file://") images through universal-image-loader. The loader is set up
 * when this class is first used (callers also read imageLoader's caches directly), with its disk
 * cache in FeatureFunction's cache folder: an LruDiskCache, whose get answers null for an image not
 * cached, as those callers test (UnlimitedDiskCache answers a file that may not exist).
 */
public class ImageLoaderUtils {

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private static final long DISK_CACHE_SIZE = 100 * 1024 * 1024;

	static {
		init();
	}

	private static void init() {
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(DamiApp.getInstance())
					.defaultDisplayImageOptions(getOptions(0, true));
			try {
				config.diskCache(new LruDiskCache(FeatureFunction.getExternalCacheDir(DamiApp.getInstance()),
						new HashCodeFileNameGenerator(), DISK_CACHE_SIZE));
			} catch (IOException e) {
				// the folder can't hold a cache: the loader's own one
			}
			imageLoader.init(config.build());
		}
	}

	/**
	 * defaultResId shows while loading, for an empty uri and on failure (0: none).
	 */
	private static DisplayImageOptions getOptions(int defaultResId, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.build();
	}

	public static void displayImage(String uri, ImageView imageView, int defaultResId) {
		displayImage(uri, imageView, defaultResId, false);
	}

	/**
	 * cacheOnDisk keeps the file after the app stops, for images shown again and again (heads,
	 * logos).
	 */
	public static void displayImage(String uri, ImageView imageView, int defaultResId,
			boolean cacheOnDisk) {
		imageLoader.displayImage(uri, imageView, getOptions(defaultResId, cacheOnDisk));
	}

	/**
	 * Cached on disk, so the file can be read back from imageLoader.getDiskCache().
	 */
	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, getOptions(0, true), listener);
	}
}
