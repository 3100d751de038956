/*
 * Holds shared string keys for actions and modes, the default preview size, storage paths under
 * the public DCIM directory, mutable camera values and a screen width helper.
 */
package com.melvabex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

@SuppressLint("NewApi")
public class Constants {
	/**
	 * DataManager puts this before each file name to build the URI the image loader reads.
	 */
	public static final String FILE_PREFIX = "file://";
	public final static String ACTION_CLICK_RECORD = "action_click_record";
	public final static String ACTION_SWITCH_CAMERA = "action_switch_camera";
	public final static String ACTION_CLICK_REVIEW = "action_click_review";
	public final static String ACTION_CLICK_MAGIC_ROOM = "action_click_magic_room";

	public static final String FRONT_CAMERA = "";
	public static final String BACK_CAMERA = "back_camera";
	public static final String ENTER_MOTION = "enter_motion";//进入到flashback的录制界面
	public static final String ENTER_MAGIC_BEFORE = "enter_magic_before"; // 魔镜-前视
	public static final String ENTER_MAGIC_AFTER = "enter_magic_after"; // 魔后-后视
	public static final String PLAY_MODEL = "play_model_video";
	public static final String PREVIEW_REPLAY = "preview_replay";
	public static final String PREVIEW_SAVE = "preview_save";
	public static final String PREVIEW_BACK = "preview_back";

	 public static int PREVIEW_WIDTH = 800;
	 public static int PREVIEW_HEIGHT = 480;
	
	/**
	 * Built once at class load from the starting width and height, giving "800x480"; later changes
	 * to PREVIEW_WIDTH or PREVIEW_HEIGHT do not update it.
	 */
	public final static String strTargetVideoRes = PREVIEW_WIDTH + "x"
			+ PREVIEW_HEIGHT;

	/**
	 * The DCIM name is lowercased before the lookup, and the resulting path is fixed when the
	 * class loads.
	 */
	public final static String DCIM = Environment
			.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM.toLowerCase(Locale.ENGLISH))
			.toString();
	
	public final static String FlASH_BACK_DIRECTORY = DCIM + "/Camera/BackFlash/";
	
	/**
	 * Ends in a slash like its parent, so a file name can be appended directly.
	 */
	public final static String RAW_FRAMES_DIRECTORY = FlASH_BACK_DIRECTORY + ".rawData/";

	public static int mMaxFps = 0;
	public static int mMinFps = 0;
	public static int mOrientation = 0;

	private static final String TAG = "CameraUtils";

	/**
	 * Reads the default display's metrics through the application context's WindowManager and
	 * returns the width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		Log.d(TAG, "screen width = " + width);
		return width;
	}
}
