package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK. There is no update server here, so every check answers
 * "no update". Like the SDK, the answer comes later on the main looper, so a listener set right
 * after the check still receives it.
 */
public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	public static void setDefault() {
		sListener = null;
	}

	public static void setSlotId(String slotId) {
		Log.d(TAG, "setSlotId " + slotId);
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		Log.d(TAG, "setUpdateAutoPopup " + autoPopup);
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}
}
