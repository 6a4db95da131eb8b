/*
 * Static helpers for reading and writing files on external storage, building the app's storage
 * paths, sizing and clearing the cache, and copying the app database out. Text writes go through
 * writeStringToFile, which hands the bytes to writeBytesToFile. That method does nothing when
 * external storage is not mounted, creates missing parent folders, and appends; writeErrorLog and
 * writeBitmpToFile build on it. Most I/O methods catch exceptions, print the stack trace and
 * report failure as a null or false result, and release streams through closeQuietly in finally
 * blocks.
 */
package com.ralnetia.guiren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ralnetia.guiren.DamiCommon;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;

public class FileUtils {

	/**
	 * Renders the throwable's full stack trace into an in-memory buffer, then appends that text to
	 * the log file in DamiCommon.LOG_DIR; if rendering fails, nothing is written.
	 */
	public static void writeErrorLog(Throwable throwable) {
		String info = null;
		PrintStream printStream = null;
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(
					8192);
			printStream = new PrintStream(outStream);
			throwable.printStackTrace(printStream);
			byte[] data = outStream.toByteArray();
			info = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(printStream);
		}
		if(info != null){
			File file = new File(DamiCommon.LOG_DIR, DamiCommon.LOG_NAME);
			writeStringToFile(file, info);
		}
	}

	/**
	 * Encodes with the platform default charset before delegating, and a null string fails fast
	 * here instead of reaching the byte writer.
	 */
	public static void writeStringToFile(File file, String input) {
		if (input == null)
			throw new NullPointerException("String input can not be null");
		writeBytesToFile(file, input.getBytes());
	}

	public static void writeBytesToFile(File file,
			byte[] bytes) {
		// Returns without writing when external storage is not mounted, so the caller gets no sign
		// that the bytes were dropped.
		if (!isMounted())
			return;
		createFolderIfNotExist(file);
		BufferedOutputStream bufferedOutputStream = null;
		try {
			// Append mode, so repeated calls grow the file rather than replace it.
			FileOutputStream fileOutputStream = new FileOutputStream(file, true);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(bufferedOutputStream);
		}
	}

	/**
	 * Lines are joined without their terminators, so a file with lines "a" and "b" yields "ab";
	 * null is returned when the file cannot be opened or read.
	 */
	public static String readStringFromFile(File file) {
		BufferedReader bufferedReader = null;
		try {
			FileReader reader = new FileReader(file);
			bufferedReader = new BufferedReader(reader);
			StringBuilder builder = new StringBuilder();
			String text;
			while ((text = bufferedReader.readLine()) != null)
				builder.append(text);
			return builder.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(bufferedReader);
		}
		return null;
	}

	/**
	 * The buffer is sized from available() and filled with a single read; the result is null if
	 * the file cannot be opened.
	 */
	public static byte[] readBytesFromFile(File file) {
		byte[] buffer = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file.getPath());
			int length = inputStream.available();
			buffer = new byte[length];
			inputStream.read(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
		}
		return buffer;
	}

	public static boolean isMounted() {
		return "mounted".equals(Environment.getExternalStorageState());
	}

	public static String getAbsolutePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Only builds the path string, as external root plus /Android/data/<package>/cache/, and
	 * creates no directory.
	 */
	public static String getAppCacheDir(Context context) {
		String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return getAbsolutePath() + cacheDir;
	}

	public static String getAppFilePath() {
		return getAbsolutePath().concat("/Dami");
	}
	
	public static String getPatchPath() {
		return getAppFilePath() + "/patch";
	}

	/**
	 * Creates the parent directories of the given path, not the path itself, so it can be called
	 * on a file that is about to be written.
	 */
	public static void createFolderIfNotExist(String pathWithFileName) {
		File directory = new File(pathWithFileName).getParentFile();
		if (!directory.exists())
			directory.mkdirs();
	}

	public static void createFolderIfNotExist(File file) {
		File directory = file.getParentFile();
		if (!directory.exists())
			directory.mkdirs();
	}

	/**
	 * Accepts null, so finally blocks can call it even when a stream was never opened; errors from
	 * close are swallowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Overwrites destFile; returns true only after every chunk has been written and flushed, and
	 * false on any open or I/O failure.
	 */
	public static boolean copyFile(File sourceFile, File destFile) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean isCopySuccess = false;
		try {
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			byte[] buf = new byte[1024];
			int len = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			isCopySuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.closeQuietly(in);
			FileUtils.closeQuietly(out);
		}

		return isCopySuccess;
	}

	/**
	 * Deletes each regular file beneath the given path, recursing into subdirectories, while the
	 * directories themselves are left in place; a null argument is ignored.
	 */
	static void deleteFolder(File file) {

		if (null != file) {
			if (file.isFile()) {
				if(file.exists())
				file.delete();
			} else {
				File fileChildren[] = file.listFiles();
				if (fileChildren != null) {

					for (int i = 0; i < fileChildren.length; i++) {
						if (fileChildren[i].isFile()) {
							if(fileChildren[i].exists())
							fileChildren[i].delete();
						} else {
							deleteFolder(fileChildren[i]);
						}
					}
				}
			}
		}
	}

	/**
	 * Measures the directory from FeatureFunction.getExternalCacheDir and formats the total in
	 * megabytes with two decimals.
	 */
	public static String getCacheSize(Context context) {
		File file = FeatureFunction.getExternalCacheDir(context);
		long cacheSize = getFolderSize(file.getAbsolutePath());
		return formatSizeToMb(cacheSize);
	}

	/**
	 * Recursively sums file lengths; a missing path counts as 0, and a plain file counts as its
	 * own length.
	 */
	public static long getFolderSize(String folderPath) {
		long size = 0;	
		File f = new File(folderPath);
		if(!f.exists()){
			return 0;
		}
		if (!f.isFile()) {
			String[] arrFileName = f.list();
			for (int i = 0; i < arrFileName.length; i++) {
				size += getFolderSize(folderPath + "/" + arrFileName[i]);
			}
		} else {
			size += f.length();
		}

		return size;
	}

	public static long getFileSize(String filePath) {
		return getFileSize(new File(filePath));
	}

	/**
	 * Gives 0 both for a missing path and for a directory, as well as for an empty file.
	 */
	public static long getFileSize(File f) {
		long size = 0;
		if (f.exists() && f.isFile()) {
			size += f.length();
		}
		return size;
	}

	/**
	 * Truncates to whole kilobytes, then splits them into megabytes and a kilobyte remainder:
	 * 3,670,016 bytes is 3584 KB, which gives mb 3 and kb 512, so 3 + 0.5 formats as "3.50".
	 */
	public static String formatSizeToMb(long fileSize) {
		int kb = (int) (fileSize / 1024);
		int mb = kb / 1024;
		DecimalFormat df = new DecimalFormat("0.00");
		kb = kb - mb * 1024;
		float lastMb = (float) kb / 1024;
		lastMb = mb + lastMb;
		return df.format(lastMb);
	}

	/**
	 * Below one megabyte the result is in whole kilobytes, so 500,000 bytes gives "488K";
	 * otherwise it matches formatSizeToMb with an "M" suffix.
	 */
	public static String formatSize(long fileSize) {
		String size = null;
		int kb = (int) (fileSize / 1024);
		int mb = kb / 1024;
		if (mb == 0) {
			size = kb + "K";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			kb = kb - mb * 1024;
			float lastMb = (float) kb / 1024;
			lastMb = mb + lastMb;
			size = df.format(lastMb) + "M";
		}
		return size;
	}

	/**
	 * Uses the same directory that getCacheSize measures, so afterwards that size counts only
	 * files that could not be deleted.
	 */
	public static void clearCache(Context context) {
		File file = FeatureFunction.getExternalCacheDir(context);
		deleteFolder(file);
	}

	/**
	 * Saves the given data to a file on the filesystem.
	 * 
	 * @param filename
	 *            The filename to create.
	 * @param data
	 *            The data to store in the file.
	 * @return The absolute path of the written file, or null on failure.
	 */
	public static String saveToFile(String filename, String data) {
		String state = Environment.getExternalStorageState();
		// Unlike writeBytesToFile, an unmounted state is reported by throwing rather than ignored.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IllegalStateException("Media must be mounted");
		}

		// Root of the external storage.
		File dir = Environment.getExternalStorageDirectory();

		File file = new File(dir, filename);
		try {
			// false opens the file for overwrite, so earlier contents are replaced.
			FileWriter writer = new FileWriter(file, false);
			// The inner finally closes the writer even when write throws, and the outer catch then
			// turns that failure into a null result.
			try {
				writer.write(data);
			} finally {
				writer.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Compresses the bitmap to JPEG at quality 90 in memory before the file is touched.
	 */
	public static void writeBitmpToFile(String path, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] data = out.toByteArray();
		// writeBytesToFile appends, so an existing file goes first
		File file = new File(path);
		file.delete();
		writeBytesToFile(file, data);
	}
	
	/**
	 * 创建全部权限的文件夹
	 */
	public static boolean createWholePermissionFolder(String destDir) {  
	    // Creates the directory tree if needed, then runs the shell command chmod 777 on it and
	    // waits; the result is true only when that command exits with status 0.
	    boolean success = false;
	    try {
	    	File destNewDir = new File(destDir);

	        if (!destNewDir.exists()) {  

	            destNewDir.mkdirs();  

	        }  

	        Process p = Runtime.getRuntime().exec("chmod 777 " + destNewDir);  

	        int status = p.waitFor();  

	        if (status == 0) {  

	            success = true;  

	        }  

	    } catch (Exception e) {  

	        success = false;  

	    }  
	    return success;

	}  
	
	/**
	 * Copies the app's Dami.db from its databases folder to the root of external storage,
	 * replacing any earlier copy, and shows a toast with the destination once the copy is flushed.
	 */
	public static void copyDataBase(Context context){
		OutputStream outs = null;
		InputStream ins = null;
		try {
			File dataDir = new File("data/data/" + context.getPackageName() + "/databases/Dami.db");
			Logger.d(FileUtils.class, "path =" + dataDir.getAbsolutePath());
			ins = new FileInputStream(dataDir);
			File sdDir = new File(FileUtils.getAbsolutePath(),"Dami.db");
			FileUtils.createFolderIfNotExist(sdDir);
			outs = new FileOutputStream(sdDir);
			byte[] buffer = new byte[1024];
			int length;
			while((length = ins.read(buffer)) > 0){
				outs.write(buffer, 0, length);
			}
			outs.flush();
			MyUtils.showToast("数据库保存在" + sdDir.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			closeQuietly(ins);
			closeQuietly(outs);
		}
		
	}

}
