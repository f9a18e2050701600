/*
 * Manages the app's image cache on disk. It builds and creates the cache directory under external
 * storage, wipes that directory together with the xUtils bitmap cache on a background thread, and
 * writes bitmaps into it as PNG files. getImageCacheDir is the shared entry point: both other
 * methods call it, so each call also creates the directory if it is missing.
 */
package com.taldetor.bigsubsidy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCacheUtils {

	public static String getImageCacheDir(Context context) {
		// For example, for package a.b the path is the external storage root followed by
		// /Android/data/a.b/imageCache.
		String cacheDir = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/imageCache";
		File file = new File(cacheDir);
		if (!(file.exists() && file.isDirectory())) {
			file.mkdirs();
		}
		return cacheDir + "/";
	}

	public static void clearCache(final Context context, final Handler handler) {
		final String bitmapCacheDir = com.lidroid.xutils.util.OtherUtils.getDiskCacheDir(context, "xBitmapCache");
		String tempDir = getImageCacheDir(context);
		// This strips the trailing slash that getImageCacheDir adds, so ".../imageCache/" becomes
		// ".../imageCache".
		final String imageCacheDir = tempDir.substring(0, tempDir.length() - 1);
		
		// Deletion runs off the calling thread. If a handler is given, it receives message 0 when
		// the work starts and message 1 when it ends.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				
				File file = new File(bitmapCacheDir);
				if (file != null && file.isDirectory()) {
					File[] files = file.listFiles();
					for (File f : files) {
						// Only plain files and empty subdirectories are removed, because
						// File.delete fails on a non-empty directory and its result is ignored.
						f.delete();
					}
				}
				
				file = new File(imageCacheDir);
				if (file != null && file.isDirectory()) {
					File[] files = file.listFiles();
					for (File f : files) {
						f.delete();
					}
				}
				
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * 保存bitmap到文件，PNG格式
	 * 
	 * @param context
	 * @param strFileName
	 * @param bitmap
	 */
	public static void saveBitmap(Context context, String strFileName, Bitmap bitmap) {  
		FileOutputStream fos = null;  
		try {
			LogUtils.info("FileUtils", "start savePic");  
			File f = new File(getImageCacheDir(context), strFileName);  
			// Any existing file with the same name is deleted first, so the new PNG replaces it.
			if (f.exists()) {  
				f.delete();  
			}  
	
			fos = new FileOutputStream(f);  
			LogUtils.info("FileUtils", "strFileName 1= " + f.getPath());  
			if (null != fos) {  
				// PNG is lossless, so the quality value 90 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);  
				fos.flush();  
				fos.close();  
				LogUtils.info("FileUtils", "save pic OK!");  
			}  
		} catch (FileNotFoundException e) {  
			LogUtils.info("FileUtils", "FileNotFoundException");  
			e.printStackTrace();  
		} catch (IOException e) {  
			LogUtils.info("FileUtils", "IOException");  
			e.printStackTrace();  
		} finally {
			// The stream is closed again here so that it is released even when compress or flush
			// throws; closing a stream that is already closed does no harm.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}  
	}
}
