/*
 * Full-screen image viewer that pages through the ImageItem list passed in the Intent. Page views
 * are pooled in recycledViews and reused, and each carries a ViewHolder under R.id.temp_tag and
 * its page position as the plain tag, which is how the current page's holder is found. Every time
 * a page settles, the index text and the "original picture" button are refreshed. Image addresses
 * ending in "hasoriginal_s" or "hasoriginal_l" have an original form made by replacing the last
 * character with "o", which is used when already cached or when the button is tapped. Saving
 * copies the loader's disk-cache file, or falls back to compressing the shown bitmap, and then
 * registers the file with the media store.
 */
package com.ralnetia.guiren.ui.pic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.FeatureFunction;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.photoview.PhotoView;
import com.ralnetia.guiren.view.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图
 * 
 */
public class ShowImagesActivity extends BaseActivity implements OnClickListener {
	public static final String KEY_DATA_LIST = "data_list";
	public static final String KEY_POSITION = "position";
	private TextView tvPicIndexIndicator;
	private List<ImageItem> picList;
	private ViewPager viewPager;
	private TextView tvGetOriginPic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_showimages);

		// The intent extra is read as a list of ImageItem; a missing or empty list ends the
		// activity before any view is looked up.
		picList = (List<ImageItem>) getIntent()
				.getSerializableExtra(KEY_DATA_LIST);
		if (picList == null || picList.isEmpty()) {
			finish();
		} else {
			viewPager = (ViewPager) findViewById(R.id.pager);
			tvPicIndexIndicator = (TextView) findViewById(R.id.tv_pic_index);
			tvGetOriginPic = (TextView) findViewById(R.id.tv_get_origin_pic);
			tvGetOriginPic.setOnClickListener(loadOriginPicClickListener);
			findViewById(R.id.tv_save_pic).setOnClickListener(this);
			if (picList.size() == 1) {
				tvPicIndexIndicator.setVisibility(View.GONE);
			}
			viewPager.setAdapter(new ImagePagerAdapter());
			// Keeps two pages on each side of the current one instantiated.
			viewPager.setOffscreenPageLimit(2);

			int initItemSelectPosition = getIntent().getIntExtra(KEY_POSITION,
					0);
			viewPager.setCurrentItem(initItemSelectPosition);

		}

	}

	private void updatePos(int position) {
		// Shows the position counting from one, for example position 0 of five as "1/5".
		tvPicIndexIndicator.setText(position + 1 + "/" + picList.size());
	}

	private void updateGetOriginPicView(int position) {
		ViewHolder holder = getViewHolderByPosition(position);
		updateGetOriginPicView(holder);
	}

	/**
	 * Returns null when no page for that position is currently attached to the pager.
	 */
	private ViewHolder getViewHolderByPosition(int position) {
		ViewHolder holder = null;
		View content = viewPager.findViewWithTag(position);
		if (content != null) {
			holder = (ViewHolder) content.getTag(R.id.temp_tag);
		}
		return holder;
	}

	private void updateGetOriginPicView(ViewHolder holder) {
		if (holder != null) {
			// The button shows only for addresses ending in "hasoriginal_s" or "hasoriginal_l",
			// and the holder is stored on it for the click listener; an address already ending in
			// "_o" hides it.
			if (holder.imageUri.matches(".*hasoriginal_[sl]$")) {
				tvGetOriginPic.setTag(holder);
				tvGetOriginPic.setVisibility(View.VISIBLE);
			} else {
				tvGetOriginPic.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a one-item list and sets no position, so the pager opens at 0.
	 */
	public static Intent getIntent(Context context, String imgSmall,
			String imgLarge) {
		ArrayList<ImageItem> imgList = new ArrayList<ImageItem>();
		imgList.add(new ImageItem(imgSmall, imgLarge));
		Intent intent = new Intent(context, ShowImagesActivity.class);
		intent.putExtra(KEY_DATA_LIST, imgList);

		return intent;
	}

	public static Intent getIntent(Context context, List<ImageItem> picList,
			int pageSelectIndex) {
		Intent intent = new Intent(context, ShowImagesActivity.class);
		// The cast requires the list to be Serializable at runtime, for example an ArrayList.
		intent.putExtra(KEY_DATA_LIST, (Serializable) picList);
		intent.putExtra(KEY_POSITION, pageSelectIndex);

		return intent;
	}

	private void handlePage(int position, View convertView,
			boolean isPrimaryItem) {
		// The image stays hidden until loading completes, so a recycled view does not show its
		// previous picture.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.temp_tag);
		holder.imageView.setVisibility(View.INVISIBLE);

		// A visible spinner means a load is already running for this view, so nothing new is
		// started.
		if (holder.wait.getVisibility() != View.VISIBLE) {

			String uri = picList.get(position).imageUrlL;
			if (TextUtils.isEmpty(uri)) {
				uri = picList.get(position).imageUrlS;
			}

			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				uri = "file://" + uri;
			}
			holder.imageUri = uri;
			holder.imageItem = picList.get(position);

			if (uri != null) {
				// Replaces only the final word character, so "x_hasoriginal_s" becomes
				// "x_hasoriginal_o"; an address ending in a non-word character is left as is.
				String originImageUri = holder.imageUri.replaceAll("\\w$", "o");
				if (isOriginImageAvailable(originImageUri)) {
					holder.imageUri = originImageUri;
				}
			}

			displayImageWithUrl(holder);

		}
	}

	private ViewHolder getPrimaryViewHolder() {
		return getViewHolderByPosition(viewPager.getCurrentItem());
	}

	private void displayImageWithUrl(final ViewHolder holder) {
		ImageLoaderUtils.displayImage(holder.imageUri, holder.imageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The button is refreshed only if this holder belongs to the page now
						// selected, so loads of neighbouring pages do not change it.
						ViewHolder h = getPrimaryViewHolder();
						if (h != null && h == holder) {
							updateGetOriginPicView(holder);
						}
						holder.tvError.setVisibility(View.INVISIBLE);
						holder.wait.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.wait.setVisibility(View.INVISIBLE);
						holder.tvError.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						holder.wait.setVisibility(View.INVISIBLE);

						boolean needSoftLayer = false;
						final int width = loadedImage.getWidth();
						final int height = loadedImage.getHeight();
						boolean isHugeImage = false;

						holder.imageView.setVisibility(View.VISIBLE);
						// Posted so that the scale is computed after the view has been laid out
						// and has a real size.
						holder.imageView.post(new Runnable() {

							@Override
							public void run() {
								setImageViewScale(height, width,
										holder.imageView);
							}
						});

						// 2.检测是否是大图
						if (needSoftLayer || width > 2048 || height > 2048) {
							isHugeImage = true;
						} else if (height > width) {
							isHugeImage = (height / width) > FeatureFunction.LARGE_PICTURE;
						} else {
							isHugeImage = (width / height) > FeatureFunction.LARGE_PICTURE;
						}

						// 3.巨型图软件加速
						if (isHugeImage) {
							holder.imageView
									.setLayerType(View.LAYER_TYPE_SOFTWARE,
											null);
						}
						// Kept on the holder so destroyItem and onDestroy can recycle it.
						holder.bitmap = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						holder.wait.setVisibility(View.INVISIBLE);

					}
				});
	}

	// display image determine size

	private void setImageViewScale(int height, int width, PhotoView imageView) {
		// The fill factor is chosen by comparing aspect ratios: a 500 by 2000 image in a 1080 by
		// 1920 view is relatively taller, so the scale is 1080 / 500 = 2.16, which is then taken
		// relative to the view's base scale with a floor of 1.1.
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		// 正常图片
		float scale;
		if (height * viewWidth > width * viewHeight) {
			scale = viewWidth * 1.0f / width;
		} else {
			scale = viewHeight * 1.0f / height;
		}

		scale = Math.max(scale / imageView.getBaseScale(), 1.1f);
		imageView.setMidScale(1.1f);
		// The maximum zoom is twice the middle zoom.
		imageView.setMaxScale(scale * 2);
		imageView.setMidScale(scale);
	}

	/**
	 * Uses the size call available on the running API level, with row bytes times height before
	 * level 12.
	 */
	public static int byteSizeOf(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 19)
			return bitmap.getAllocationByteCount(); // API 19
		if (Build.VERSION.SDK_INT >= 12)
			return bitmap.getByteCount(); // API 12
		return bitmap.getRowBytes() * bitmap.getHeight(); // earlier version
	}

	/**
	 * Views removed from the pager wait here and are reused in last-in, first-out order.
	 */
	private List<View> recycledViews = new ArrayList<>();

	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bitmap is recycled because this view will be reused for another position.
			if (object instanceof ViewGroup) {
				View contentView = (View) object;
				container.removeView(contentView);
				recycledViews.add((View) object);

				// clear
				ViewHolder holder = (ViewHolder) contentView
						.getTag(R.id.temp_tag);
				holder.imageView.setImageDrawable(null);
				holder.wait.setVisibility(View.INVISIBLE);
				if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
					holder.bitmap.recycle();
				}

			}
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View contentView = null;
			// A reused view keeps its holder and listeners, so only views that are newly inflated
			// have them set up.
			if (recycledViews.size() > 0) {
				contentView = recycledViews.remove(recycledViews.size() - 1);

			}

			if (contentView == null) {
				contentView = inflater.inflate(R.layout.item_photoview_show,
						view, false);

				ViewHolder holder = new ViewHolder();
				holder.imageView = (PhotoView) contentView
						.findViewById(R.id.image);
				holder.wait = (ProgressBar) contentView.findViewById(R.id.wait);
				holder.tvError = (TextView) contentView
						.findViewById(R.id.error);
				contentView.setTag(R.id.temp_tag, holder);
				// Tapping the photo closes the viewer.
				holder.imageView
						.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
							@Override
							public void onViewTap(View view, float x, float y) {
								finish();
							}
						});
				holder.tvError.setOnClickListener(finishActivityClickListener);
			}
			ViewHolder holder = (ViewHolder) contentView
					.getTag(R.id.temp_tag);
			// Reset for every page; only the original-picture button sets it to true.
			holder.imageView.setEnableKeepStateWhenLoadImage(false);
			// The position tag is what getViewHolderByPosition searches for, and it replaces the
			// one from the view's last position.
			contentView.setTag(position);
			handlePage(position, contentView, true);
			view.addView(contentView, 0);

			return contentView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Called as the selected page settles, so the index text and the button follow the current
		 * page.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			updateGetOriginPicView(position);
			updatePos(position);
		}

	}

	static class ViewHolder {
		public PhotoView imageView;
		public View wait;
		public View tvError;
		public String imageUri;
		public ImageItem imageItem;
		public Bitmap bitmap;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save_pic:
			// Saves only the page currently selected, and does nothing if it is not attached.
			ViewHolder holder = getPrimaryViewHolder();
			if (holder != null) {
				saveImage(holder.imageUri, holder.imageView);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle
		for (View view : recycledViews) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.temp_tag);
			holder.imageView.setImageDrawable(null);
			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
		}

	}

	/**
	 * Requires the SD card, then checks the loader's memory cache and after that its disk cache
	 * for the address.
	 */
	private boolean isOriginImageAvailable(String uri) {
		boolean isAvaliable = false;
		if (MyUtils.isSdcardAvailable()) {
			if (uri != null) {
				if (ImageLoaderUtils.imageLoader.getMemoryCache().get(uri) != null) {
					isAvaliable = true;
				} else if (ImageLoaderUtils.imageLoader.getDiskCache().get(uri) != null) {
					isAvaliable = true;
				}
			}
		}
		return isAvaliable;
	}

	private void saveImage(String uri, ImageView imageView) {
		if (!MyUtils.isSdcardAvailable()) {
			showToast(R.string.cant_save_sdcard);
		} else {
			File imageFile = ImageLoaderUtils.imageLoader.getDiskCache().get(
					uri);
			// The file name is the current time in milliseconds plus ".jpg", placed under
			// DOWNLOAD_DIR/savePic/.
			String tempPath = System.currentTimeMillis() + ".jpg";
			final String savePath = DamiCommon.DOWNLOAD_DIR + "savePic/"
					+ tempPath;
			FileUtils.createFolderIfNotExist(savePath);
			String cachePath;
			if (imageFile == null) {
				cachePath = null;
			} else {
				cachePath = imageFile.getAbsolutePath();
			}
			// With no disk-cache file, the bitmap in the ImageView is compressed instead of
			// copying the file bytes.
			if (TextUtils.isEmpty(cachePath)) {
				saveImageView(imageView, savePath, tempPath);
			} else {
				saveImageWithUrl(cachePath, savePath, tempPath);
			}

		}
	}

	private void saveImageWithUrl(final String inputPath,
			final String outputPath, final String title) {
		// The copy runs on a new thread; a failed copy shows nothing to the user.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (MyUtils.copyFile(inputPath, outputPath)) {
					saveSuccess(outputPath, title);
				}

			}
		}).start();
	}

	/**
	 * Called from a background thread, so the toast is posted to the main looper while the media
	 * store insert and scan run on the calling thread.
	 */
	private void saveSuccess(final String savePath, String title) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// 提示保存成功
				showToast(getResources().getString(R.string.has_save_to_address)
						+ savePath);
			}
		});
		try {
			MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
					savePath, title, null);
			mContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ savePath)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}


	}

	private void saveImageView(final ImageView imageView, final String savePath,
			final String title) {
		final Drawable drawable = imageView.getDrawable();

		// Only BitmapDrawable content can be saved this way; other drawables are silently skipped.
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			final Bitmap bitmap = bd.getBitmap();
			if (bitmap != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							FileOutputStream fos = new FileOutputStream(
									savePath);
							// JPEG at quality 75; success is reported before the stream is closed.
							if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos))
								saveSuccess(savePath, title);
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	private OnClickListener loadOriginPicClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder != null) {
				// Rewrites both the holder address and the ImageItem's large address, so a later
				// handlePage for this position also loads the original.
				holder.imageUri = holder.imageUri.replaceAll("\\w$", "o");
				holder.imageItem.imageUrlL = holder.imageUri;
				holder.imageView.setEnableKeepStateWhenLoadImage(true);
				displayImageWithUrl(holder);
			}
		}
	};

	private OnClickListener finishActivityClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
