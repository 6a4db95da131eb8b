package com.ralnetia.guiren.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Gets a picture from the camera or the gallery (SelectPhotoActivity). With option.crop the
 * picture is cut to option.width x option.height around its centre: receiveCropBitmap and
 * receiveCropPic (a JPEG path) get it. Otherwise receivePhotoElementList gets the compressed
 * pictures when option.returnElement is set, else receiveOriginPic the picture's path.
 * The host activity hands its onActivityResult on to onActivityResult here.
 */
public class CameraHelper {

	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_PHOTO = 1002;

	public interface GetImageCallback {
		void receiveCropBitmap(Bitmap bitmap);

		void receiveCropPic(String path);

		void receiveOriginPic(String path);

		void receivePhotoElementList(List<PhotoElement> photoList, boolean isOrigin);
	}

	/**
	 * A callback that ignores what it does not override.
	 */
	public static abstract class SimpleCallback implements GetImageCallback {
		@Override
		public void receiveCropBitmap(Bitmap bitmap) {
		}

		@Override
		public void receiveCropPic(String path) {
		}

		@Override
		public void receiveOriginPic(String path) {
		}

		@Override
		public void receivePhotoElementList(List<PhotoElement> photoList, boolean isOrigin) {
		}
	}

	public static class Option {
		/** How many pictures the gallery may pick. */
		public int maxCount;
		public boolean crop;
		public int width;
		public int height;
		/** Without crop: hand on the compressed pictures instead of the original path. */
		public boolean returnElement;

		public Option(int maxCount, boolean crop, int width, int height) {
			this.maxCount = maxCount;
			this.crop = crop;
			this.width = width;
			this.height = height;
		}

		public Option setReturnElement(boolean returnElement) {
			this.returnElement = returnElement;
			return this;
		}
	}

	private FragmentActivity mActivity;
	private Option mOption = new Option(1, false, 640, 640);
	private GetImageCallback mCallback;
	/** Where the camera writes the picture it takes. */
	private Uri mCameraUri;

	public CameraHelper(FragmentActivity activity) {
		this.mActivity = activity;
	}

	public CameraHelper(FragmentActivity activity, Option option) {
		this.mActivity = activity;
		this.mOption = option;
	}

	public void setCallback(GetImageCallback callback) {
		this.mCallback = callback;
	}

	public void setOption(Option option) {
		this.mOption = option;
	}

	/**
	 * Where the camera writes the picture being taken; the host keeps it over a restart.
	 */
	public String getTempPicName() {
		return mCameraUri == null ? null : mCameraUri.toString();
	}

	public void setTempPicName(String name) {
		mCameraUri = name == null ? null : Uri.parse(name);
	}

	/**
	 * Asks camera or gallery.
	 */
	public void showDefaultSelectDialog(String title) {
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setItems(new String[] { mActivity.getString(R.string.camera), mActivity.getString(R.string.gallery) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									btnCameraAction();
								} else {
									btnPhotoAction();
								}
							}
						}).show();
	}

	public void btnCameraAction() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		mCameraUri = mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			deleteCameraUri();
		}
	}

	private void deleteCameraUri() {
		if (mCameraUri != null)
			mActivity.getContentResolver().delete(mCameraUri, null, null);
		mCameraUri = null;
	}

	public void btnPhotoAction() {
		btnPhotoAction(false);
	}

	/** needOrigin: the gallery offers "send original" (receivePhotoElementList's isOrigin). */
	public void btnPhotoAction(boolean needOrigin) {
		mActivity.startActivityForResult(
				SelectPhotoActivity.getIntent(mActivity, null, false, needOrigin, mOption.maxCount), REQUEST_PHOTO);
	}

	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && resultCode != Activity.RESULT_OK)
			deleteCameraUri();
		if (resultCode != Activity.RESULT_OK || mCallback == null)
			return;
		if (requestCode == REQUEST_CAMERA) {
			String path = copyCameraPicture();
			if (path == null)
				return;
			if (mOption.crop) {
				crop(path);
			} else if (mOption.returnElement) {
				PhotoElement element = new PhotoElement(path, -1);
				Bitmap bitmap = ImageUtils.scalePicture(path);
				if (bitmap != null)
					element.compressPath = ImageUtils.saveUploadBitmap(bitmap, new File(path).getName());
				List<PhotoElement> list = new ArrayList<PhotoElement>(1);
				list.add(element);
				mCallback.receivePhotoElementList(list, false);
			} else {
				mCallback.receiveOriginPic(path);
			}
		} else if (requestCode == REQUEST_PHOTO && data != null) {
			List<PhotoElement> list = (List<PhotoElement>) data
					.getSerializableExtra(SelectPhotoActivity.KEY_SELECT_LIST);
			boolean isOrigin = data.getBooleanExtra(SelectPhotoActivity.KEY_IS_ORIGIN, false);
			if (list == null || list.isEmpty())
				return;
			if (mOption.crop) {
				crop(list.get(0).originPath);
			} else if (mOption.returnElement) {
				mCallback.receivePhotoElementList(list, isOrigin);
			} else {
				mCallback.receiveOriginPic(list.get(0).originPath);
			}
		}
	}

	/**
	 * The taken picture as a file of its own; null when the camera wrote nothing.
	 */
	private String copyCameraPicture() {
		if (mCameraUri == null)
			return null;
		File file = new File(DamiCommon.DOWNLOAD_DIR + "camera/" + System.currentTimeMillis() + ".jpg");
		FileUtils.createFolderIfNotExist(file);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mActivity.getContentResolver().openInputStream(mCameraUri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * Cuts the largest centred part of width:height out of the picture and scales it to
	 * width x height.
	 */
	private void crop(String path) {
		Bitmap origin = BitmapFactory.decodeFile(path);
		if (origin == null)
			return;
		int w = origin.getWidth();
		int h = origin.getHeight();
		int cropW = w;
		int cropH = w * mOption.height / mOption.width;
		if (cropH > h) {
			cropH = h;
			cropW = h * mOption.width / mOption.height;
		}
		Bitmap part = Bitmap.createBitmap(origin, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		Bitmap bitmap = Bitmap.createScaledBitmap(part, mOption.width, mOption.height, true);
		String cropPath = ImageUtils.saveUploadBitmap(bitmap, "crop_" + System.currentTimeMillis() + ".jpg");
		if (cropPath == null)
			return;
		mCallback.receiveCropBitmap(bitmap);
		mCallback.receiveCropPic(cropPath);
	}
}
