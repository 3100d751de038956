package com.melvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.melvabex.flashback.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Utils {
	private static final String TAG = "Utils";

	/**
	 * Makes the folder, with its parents, when it is missing.
	 */
	public static void isExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			Log.d(TAG, "isExist : mkdirs " + path + " = " + file.mkdirs());
		}
	}

	/**
	 * True when nothing stands at the path, so a caller knows there is nothing to read.
	 */
	public static boolean isExistFile(String path) {
		return !new File(path).exists();
	}

	/**
	 * Adds the absolute paths of the files ending in "." + extension, in each folder in the order
	 * of their numbers, whether or not a name has the "BackOrder" prefix, so frames keep the order
	 * they were recorded in on every device.
	 */
	public static void GetFiles(String path, String extension, boolean isIterative, List<String> list) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				String x = a.getName().replace("BackOrder", "");
				String y = b.getName().replace("BackOrder", "");
				return x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
			}
		});
		for (File f : files) {
			if (f.isFile()) {
				if (f.getName().endsWith("." + extension)) {
					list.add(f.getAbsolutePath());
				}
			} else if (isIterative) {
				GetFiles(f.getAbsolutePath(), extension, isIterative, list);
			}
		}
	}

	/**
	 * Deletes the frames numbered from start up to end - 1, whichever naming they were saved
	 * under.
	 */
	public static void rangeFromDeleteFile(String path, long start, long end) {
		for (long i = start; i < end; i++) {
			String num = String.format("%03d", i);
			new File(path + "BackOrder" + num + ".jpg").delete();
			new File(path + num + ".jpg").delete();
		}
	}

	public static void RecursionDeleteFile(File file) {
		File[] childFiles = file.listFiles();
		if (childFiles != null) {
			for (File f : childFiles) {
				RecursionDeleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * Mirrors the frame left to right, as the front camera sees it.
	 */
	public static Bitmap convertBmp(Bitmap bmp) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	public static void keepScreenOn(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The display's size as a Rect from (0, 0): right is the width and bottom the height.
	 */
	public static Rect getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	public static String createName(Context context, long dateTaken) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.video_file_name_format));
		return dateFormat.format(new Date(dateTaken)) + ".mp4";
	}

	/**
	 * Records the video in the media store so the gallery lists it; the scanner reads the file's
	 * details.
	 */
	public static void saveFileDateBase(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { "video/mp4" }, null);
	}
}
