/*
 * Resolves where the app stores files: a data root at Android/data/<package>/magicen-data under
 * external storage when that exists, otherwise a private internal directory, plus named subfolders
 * of that root and a cache directory. saveImageToGallery uses the images subfolder, writing a JPEG
 * there before registering it with the media store and requesting a media scan. Also holds a set
 * of video extensions and helpers to read asset text, delete directory trees and take a file name
 * from a URL.
 */
package com.beltadex.magicen.adr.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FileUtils {
	public static String getSubDirectory(Context context, String subName) {
		// mkdir creates only one level, relying on getDataDirectory having created the root; the
		// path is returned even if creation fails.
		String subPath = getDataDirectory(context) + File.separator + subName;
		File subDir = new File(subPath);

		if (!subDir.exists()) {
			subDir.mkdir();
		}

		return subPath;
	}

	public static String getCacheDirectory(Context context) {
		String cachePath;

		// External cache is tried when media is mounted or storage is built in;
		// getExternalCacheDir can return null, and the resulting exception falls back to the
		// internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				cachePath = context.getExternalCacheDir().getPath();
			} catch (Exception e) {
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}

		return cachePath;
	}

	private static String getExternalDataDirectory(Context context) {
		File externalDir = Environment.getExternalStorageDirectory();
		String dataDirName = "magicen-data";
		String dataPath = null;

		// Missing external storage leaves dataPath null, which makes getDataDirectory fall back to
		// internal storage; the mkdirs result is not checked.
		if (externalDir != null && externalDir.exists()) {
			dataPath = externalDir.getPath() + "/Android/data/"
					+ context.getPackageName() + File.separator + dataDirName;
			File dataRoot = new File(dataPath);

			if (!dataRoot.exists()) {
				dataRoot.mkdirs();
			}
		}

		return dataPath;
	}

	private static String getInternalDataDirectory(Context context) {
		String dataDirName = "magicen-data";
		// Context.getDir creates the directory if it does not yet exist.
		File dataRoot = context.getDir(dataDirName, Context.MODE_PRIVATE);
		if (!dataRoot.exists()) {
			dataRoot.mkdirs();
		}

		return dataRoot.getPath();
	}

	public static String getDataDirectory(Context context) {
		String dataPath = getExternalDataDirectory(context);
		if (dataPath != null) {
			return dataPath;
		} else {
			return getInternalDataDirectory(context);
		}
	}

	/**
	 * The HashSet collapses repeated list entries into one, and entries are lowercased, so callers
	 * should lowercase a candidate before contains.
	 */
	public static Set videoExtensions = new HashSet();

	static {
		ArrayList<String> video =  new ArrayList<String>();
		video.add("");
		video.add("avi");
		video.add("");
		video.add("");
		video.add("");
		video.add("ram");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("smil");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("mpeg");
		video.add("mpeg1");
		video.add("mpeg2");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("divx");
		video.add("");
		video.add("mkv");
		video.add("mod");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		video.add("");
		for (String ext : video) {
			videoExtensions.add(ext.toLowerCase());
		}
	}

	public static String readAssetText(Context context, String filename) {
		StringBuilder text = new StringBuilder();
		try {
			AssetManager assetManager = context.getAssets();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					assetManager.open(filename)));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so the text has no line breaks; on an
				// IOException whatever was read so far is returned.
				text.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text.toString();
	}

	public static void deleteRecursively(String path) {
		File f = new File(path);
		// A path to a plain file or to nothing is ignored; children go first so the directory is
		// empty when it is itself deleted.
		if (f.exists() && f.isDirectory()) {
			for (File file : f.listFiles()) {
				if (file.isFile())
					file.delete();
				else if (file.isDirectory())
					deleteRecursively(file.getPath());
			}
			f.delete();
		}
	}

	public static String getFileNameFromUrl(String url) {
		// 通过 ‘？’ 和 ‘/’ 判断文件名
		if (url.lastIndexOf("?") != -1) {
			url = url.substring(0, url.lastIndexOf("?"));
		}
		// Example: "a/b.mp4?x=1" is cut at the last '?' to "a/b.mp4", then after the last '/' to
		// "b.mp4"; any remaining '?' or '=' is removed.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		filename = filename.replaceAll("\\?", "");
		filename = filename.replaceAll("=", "");
		return filename;
	}

	@SuppressLint("SdCardPath")
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		String path = FileUtils.getSubDirectory(context, "images");
		File appDir = new File(path);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Names are millisecond timestamps, so two saves in the same millisecond write to the same
		// file.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 其次把文件插入到系统图库
		try {
			// Runs even if writing the file failed; a FileNotFoundException then shows the failure
			// toast.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
			ToastUtils.showToast(context, "保存成功", Toast.LENGTH_SHORT);
		} catch (FileNotFoundException e) {
			ToastUtils.showToast(context, "保存失败", Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
		// 最后通知图库更新
		Intent scanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file));
		context.sendBroadcast(scanIntent);
	}
}
