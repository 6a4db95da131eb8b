/*
 * Loads local image files as bitmaps scaled to a requested size, off the main thread, and keeps
 * them in a memory cache sized in kilobytes. loadBitmap either serves a cache hit straight into
 * the ImageView or queues an Action on a three-thread pool. Each ImageView has at most one live
 * Action, tracked in targetToAction, and a newer request cancels the older one. A finished Action
 * posts itself to a main-thread Handler, which hands the Request, now holding the bitmap, to the
 * caller's callback. Decodes are serialized by one shared lock.
 */
package com.ralnetia.guiren.ui.pic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalPicCacheHelper {

	private static volatile LocalPicCacheHelper instance = null;

	/**
	 * Keys are Request.key() digests, and sizes are counted in kilobytes to match the limit set in
	 * the constructor.
	 */
	private LruCache<String, Bitmap> cache;

	private ThreadPoolExecutor service;

	private static final int DEFAULT_THREAD_COUNT = 3;

	private Map<Object, Action> targetToAction;

	/**
	 * Shared by all pool threads, so at most one full decode runs at a time even with three
	 * workers.
	 */
	private static final Object DECODE_LOCK = new Object();

	private static final int HANDLER_SUCCESS = 1;

	private LocalPicCacheHelper() {
		// The cache limit is a quarter of the maximum heap, in kilobytes; for example, a 64 MB
		// heap gives 16384.
		int memory = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
		cache = new LruCache<String, Bitmap>(memory) {

			// Reports each bitmap's pixel bytes in kilobytes, so it is measured in the same unit
			// as the limit; a 1024-row bitmap with 4096 row bytes counts as 4096.
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		// The pool has a fixed three threads and an unbounded queue, so extra loads wait rather
		// than being rejected.
		service = new ThreadPoolExecutor(
				DEFAULT_THREAD_COUNT,
				DEFAULT_THREAD_COUNT,
				0,
				TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Weak keys let an entry vanish once its ImageView is no longer referenced elsewhere.
		targetToAction = new WeakHashMap<Object, LocalPicCacheHelper.Action>();
	}

	/**
	 * Tears the singleton down: queued loads are dropped, the pool stops taking work and instance
	 * is cleared, so later callers must go through getInstance again to get a fresh helper.
	 */
	public void clearCache() {
		removeAllThreads();
		cache.evictAll();
		cache = null;
		service.shutdown();
		instance = null;

		System.gc();

	}

	/**
	 * Removes only tasks still waiting in the queue; a task already running on a pool thread
	 * finishes.
	 */
	public void removeAllThreads() {
		for (Runnable runnable : service.getQueue()) {
			service.remove(runnable);
		}
	}

	/**
	 * Double-checked locking; instance is volatile so a thread never sees a half-built helper.
	 */
	public static LocalPicCacheHelper getInstance() {
		if (instance == null) {
			synchronized (LocalPicCacheHelper.class) {
				if (instance == null) {
					instance = new LocalPicCacheHelper();
				}
			}
		}
		return instance;
	}

	public static class Request {
		public ImageView target;
		String path;
		int width;
		int height;
		public Bitmap bitmap;
		ILoadImageCallback callback;
		private String key;

		/**
		 * @param path
		 *            file path
		 */
		public Request(ImageView target, String path, int width, int height,
				ILoadImageCallback callback) {

			this.target = target;
			this.path = path;
			this.width = width;
			this.height = height;
			this.callback = callback;

		}

		/**
		 * Computed lazily and then reused; the digest input joins path, width and height as text,
		 * so "/a.jpg" at 100 by 100 hashes "/a.jpg100100".
		 */
		String key() {

			if (key == null) {
				key = MyUtils.getMessageDigest(path + width + height);
			}
			return key;

		}

	}

	/**
	 * Cancels any Action still registered for the same ImageView, then registers the new one;
	 * passing null only cancels.
	 */
	void cancelActionForRequest(Request request, Action action) {
		if (targetToAction.containsKey(request.target)) {
			Action cAction = targetToAction.remove(request.target);
			cAction.cancel();
		}
		if (action != null) {
			targetToAction.put(request.target, action);
		}
	}

	/**
	 * On a cache hit the bitmap is set at once and the callback is not called; on a miss the
	 * default image is shown and the callback later receives the decoded bitmap, so it must apply
	 * the bitmap itself.
	 */
	public void loadBitmap(ImageView iv, String path, int defaultImgId,
			int width, int height, ILoadImageCallback callback) {

		Request request = new Request(iv, path, width, height, callback);
		Bitmap bitmap = cache.get(request.key());
		if (bitmap != null) {
			Logger.d(this, "hit cache");
			cancelActionForRequest(request, null);
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(defaultImgId);
			Action action = new Action(request);
			cancelActionForRequest(request, action);
			// The future is stored after submit, so a cancel that arrives before this line only
			// sets the flag.
			action.future = service.submit(action);
		}

	}

	class Action implements Runnable {

		Future<?> future;

		volatile boolean isCanceled = false;

		Request request;

		public Action(Request request) {
			this.request = request;
		}

		/**
		 * Runs on a pool thread; a cancelled Action still decodes, and the bitmap may reach the
		 * cache, but nothing is posted back.
		 */
		@Override
		public void run() {
			Bitmap bitmap = loadBitmap(request);
			if (isCanceled) {
				Logger.d(this, "i am canceled");
			}
			if (!isCanceled) {
				// deal with bitmap
				request.bitmap = bitmap;
				handler.obtainMessage(HANDLER_SUCCESS, this)
						.sendToTarget();
			}
		}

		/**
		 * cancel(false) stops a queued task from starting but does not interrupt one already
		 * decoding.
		 */
		void cancel() {
			isCanceled = true;
			if (future != null) {
				future.cancel(false);
			}
		}
	}

	/**
	 * Runs on the main thread and drops the map entry only if this Action is still the one
	 * registered, so a newer Action for the same view stays tracked.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_SUCCESS) {
				Action action = (Action) msg.obj;
				Request request = action.request;
				if (targetToAction.get(request.target) == action) {
					targetToAction.remove(request.target);
				}
				if (!action.isCanceled && request.bitmap != null) {
					request.callback.onLoadImageCallBack(request);
				}
			}
		};
	};

	/**
	 * A file named by the key under getDataPath() is tried first; otherwise the source is read for
	 * its bounds, decoded with a sample size and then cropped and scaled.
	 */
	private Bitmap loadBitmap(Request request) {
		Bitmap bitmap = null;

		String tempPath = getDataPath() + request.key();
		File f = new File(tempPath);
		FileUtils.createFolderIfNotExist(f);
		if (f.exists()) {
			synchronized (DECODE_LOCK) {
				bitmap = BitmapFactory.decodeFile(tempPath);
			}
		}

		if (bitmap != null) {
			cache.put(request.key(), bitmap);
		} else {

			// sample
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled in and no pixels are
			// allocated.
			BitmapFactory.decodeFile(request.path, options);
			options.inSampleSize = computeScale(options, request.width,
					request.height);
			options.inJustDecodeBounds = false;

			// load from file
			synchronized (DECODE_LOCK) {
				Logger.d(this, "final scale = " + options.inSampleSize);
				Bitmap temp = BitmapFactory.decodeFile(request.path, options);
				if (temp != null) {
					bitmap = scaleBitmap(temp, request.width, request.height,
							temp.getWidth(), temp.getHeight());
				}
			}

			// save bitmap
			if (bitmap != null) {
				cache.put(request.key(), bitmap);
			}

		}

		return bitmap;

	}

	/**
	 * The external download folder is used when storage is mounted, otherwise the app's internal
	 * files folder; both end in "temp/".
	 */
	public static String getDataPath() {
		return FileUtils.isMounted() ? DamiCommon.DOWNLOAD_DIR + "temp/"
				: DamiApp.getInstance().getFilesDir().getPath() + "/temp/";
	}

	/**
	 * Takes the larger of the two integer ratios; a 400 by 200 source for a 100 by 100 target
	 * gives 4 and 2, so 4; a source smaller than the target gives 0, which BitmapFactory treats as
	 * 1.
	 */
	private int computeScale(BitmapFactory.Options options, int width, int height) {
		int scale = 1;
		if (options == null) {
			return scale;
		}

		int scaleWidth = (int) (options.outWidth / (float) width);
		int scaleHeight = (int) (options.outHeight / (float) height);

		scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

		return scale;
	}

	/**
	 * Crops the centre to the target aspect ratio, then scales it down.
	 */
	static Bitmap scaleBitmap(Bitmap result, int toWidth, int toHeight,
			int width, int height) {

		// copy than scale
		int sx = 0;
		int sy = 0;
		int sWidth = width;
		int sHeight = height;
		Matrix m = new Matrix();
		float s1 = toWidth != 0 ? (float) toWidth / width : (float) toHeight
				/ height;
		float s2 = toHeight != 0 ? (float) toHeight / height : (float) toWidth
				/ width;
		// Example: a 400 by 200 source for 100 by 100 gives s1 0.25 and s2 0.5, so 200 columns
		// starting at x 100 are kept and s1 becomes 0.5, giving 100 by 100.
		if (s1 > s2) {
			int temp = (int) Math.ceil(height * (s2 / s1));
			sy = (height - temp) / 2;
			sHeight = temp;
			s2 = (float) toHeight / sHeight;
		} else if (s1 < s2) {
			int temp = (int) Math.ceil(width * (s1 / s2));
			sx = (width - temp) / 2;
			sWidth = temp;
			s1 = (float) toWidth / sWidth;
		}

		// scale
		if (width > toWidth || height > toHeight) {
			m.preScale(s1, s2);
		}

		Bitmap resizeBitmap = Bitmap.createBitmap(result, sx, sy, sWidth,
				sHeight, m, true);
		// The source is recycled only when a new bitmap was made, so the returned bitmap is never
		// a recycled one.
		if (resizeBitmap != result) {
			result.recycle();
			result = resizeBitmap;
		}

		return result;

	}

	public interface ILoadImageCallback {

		public void onLoadImageCallBack(Request request);

	}

}
