/*
 * Prepares photos for upload. scalePicture decodes a file in two passes: the first reads only its
 * bounds to pick a subsample factor from getScale, and the second decodes and then resizes again
 * while the image still breaks getScale's limits. saveUploadBitmap writes a bitmap as JPEG into an
 * upload folder under the download directory.
 */
package com.ralnetia.guiren.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiCommon;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils{
	
	/**
	 * A null bitmap or empty name is rejected with IllegalArgumentException before any folder is
	 * created.
	 */
	public static String saveUploadBitmap(Bitmap bitmap, String fileName){
		if(bitmap == null){
			throw new IllegalArgumentException("bitmap can not be null");
		}
		if(TextUtils.isEmpty(fileName)){
			throw new IllegalArgumentException("fileName can not be null, or length can not be 0");
		}
		// Returns null when compression or writing failed.
		String path = DamiCommon.DOWNLOAD_DIR + "upload/" + fileName;
		File f = new File(path);
		FileUtils.createFolderIfNotExist(f);
		OutputStream output = null;
		boolean saved = false;
		try {
			// A plain FileOutputStream replaces any earlier file of the same name.
			output = new BufferedOutputStream(new FileOutputStream(f));
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 75, output)) {
				output.flush();
				saved = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		} catch (OutOfMemoryError e){
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(output);
		}
		return saved ? path : null;
	}
	
	
	public static Bitmap scalePicture(String path){
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, no pixels are decoded and only outWidth and outHeight
			// are filled in, which makes choosing the sample size cheap.
			bitmap = BitmapFactory.decodeFile(path, opt);
			int w = opt.outWidth;
			int h = opt.outHeight;
			opt.inJustDecodeBounds = false;
			// The float scale is truncated to an integer sample size, so 3.125 becomes 3 and the
			// decoded image can still exceed the limits.
			opt.inSampleSize = (int) getScale(w, h);
			bitmap = BitmapFactory.decodeFile(path, opt);
			
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			// This second check measures what was actually decoded and resizes the result, keeping
			// the aspect ratio, when it is still too large.
			float scale = getScale(w, h);
			if(scale > 1){
				bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w / scale), (int) (h / scale), true);
			}
			Logger.d(ImageUtils.class, "final width = %d, final height = %d",
					new Object[]{bitmap.getWidth(), bitmap.getHeight()});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} 
		// After any exception or OutOfMemoryError, this holds the last bitmap decoded or scaled
		// successfully, or null.
		return bitmap;
	}
	
	/**
	 * Returns the divisor that brings an image within a 1280-pixel side and a 24,000,000-pixel
	 * area, or 1 when none is needed; aspectRatio uses integer division, so 4000x3000 counts as 1.
	 */
	private static float getScale(int w, int h){
		int maxPixel = 24000000;
		int maxImageSize = 1280;
		int aspectRatio;
		if(h > w){
			aspectRatio = h / w;
		}else{
			aspectRatio = w / h;
		}
		float scale = 1;
		if(w > maxImageSize || h > maxImageSize){
			if(w > maxImageSize && h > maxImageSize){
				// When both sides are too large, an elongated image with a ratio above 2 has its
				// shorter side fitted to 1280 (6000x2000 gives 1.5625); otherwise the longer side
				// is fitted (4000x3000 gives 3.125).
				if(aspectRatio > 2){
					scale = (float) Math.min(w, h) / maxImageSize;
				}else{
					scale = (float) Math.max(w, h) / maxImageSize;
				}
			}else if(aspectRatio <= 2){
				// Only one side is too large: scale by the longer side unless the image is very elongated
				scale = (float) Math.max(w, h) / maxImageSize;
			}
			
		}
		// The area cap overrides the side rule: scale becomes the square root of the area over
		// 24,000,000, so the scaled area lands on that limit.
		if(((float)h / scale) * ((float)w / scale) > maxPixel){
			scale = (float) Math.sqrt((float) (h * w) / maxPixel);
		}
		return scale;
	}
	
}
