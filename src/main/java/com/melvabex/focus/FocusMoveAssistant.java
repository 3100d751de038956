/*
 * Detects whether the device has moved since a reference point, using the accelerometer. init
 * registers a listener when an accelerometer exists. Each event scales the readings by 100 to ints
 * and compares them with a reference taken from the first event after setMark. A change of more
 * than 200 on any axis sets isMove, which stays set until the next setMark. FocusGroup polls
 * isMove to end a tap focus once the device has shifted.
 */
package com.melvabex.focus;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class FocusMoveAssistant {

	private static FocusMoveAssistant focusMoveAssistant = null;
	private static final String TAG = null;
	private SensorManager mSensorManager = null;
	private boolean mDetectInit = false;	
	private int mDispleacementX = 0;
	private int mDispleacementY = 0;
	private int mDispleacementZ = 0;
	private int mMarkDisX = 0;
	private int mMarkDisY = 0;
	private int mMarkDisZ = 0;
	private boolean isMove;
	private boolean mSupportSensor;

	private FocusMoveAssistant() {

	}

	public static FocusMoveAssistant getInstance() {
		if (focusMoveAssistant == null) {
			focusMoveAssistant = new FocusMoveAssistant();
		}
		return focusMoveAssistant;
	}

	// 只是负责检测初始化，无信号的情况也要当做没问题
	public void init(Context context) {
		if (mDetectInit) {
			Log.d(TAG, "alexk : init is finished");
		}
		// Registration still runs when already initialized.
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> listSensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (listSensors == null || listSensors.size() <= 0) {
			Log.d(TAG, "init : alexk : NO support GSensor ");
		} else {
			Log.d(TAG, "init : alexk : support GSensor ");
			Sensor aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(mLinearAccelerationer, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
			mSupportSensor = true;
		}
		// Set even without an accelerometer, so a missing sensor is not probed again until unInit.
		mDetectInit = true;
		Log.d(TAG, "alexk : init is end");
	}

	public boolean isMove() {
		return this.isMove;
	}

	// 重置位置变化值
	public void setMark() {
		if (!mSupportSensor) {
			Log.d(TAG, "alexk no support sensor");
			return;
		}
		// Zeroing the X mark makes the next sensor event record a fresh reference for all three
		// axes.
		mMarkDisX = 0;
		isMove = false; // 需要重头开始记录了，所以要置为false
	}

	public boolean isInit() {
		return mDetectInit;
	}

	public boolean isSupportSensor() {
		return mSupportSensor;
	}

	/**
	 * Clears both flags so the next startPosDetection registers the listener again.
	 */
	public void unInit() {
		if (mDetectInit) {
			mDetectInit = false;
			mSupportSensor = false;
			mSensorManager.unregisterListener(mLinearAccelerationer);
		}
	}

	private SensorEventListener mLinearAccelerationer = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// x:横向 y:纵向 z:Z轴的正反方向
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			mDispleacementX = (int) (x * 100);
			mDispleacementY = (int) (y * 100);
			mDispleacementZ = (int) (z * 100);
			// Once a move is latched, events only update the current readings until setMark clears
			// the flag.
			if (!isMove) {
				if (mMarkDisX == 0) { // 重置后记录新的参考值
					mMarkDisX = mDispleacementX;
					mMarkDisY = mDispleacementY;
					mMarkDisZ = mDispleacementZ;
				}
				// Readings are in hundredths, so 200 means a change of more than 2.0 in the
				// sensor's units. A reference of 981 and a new reading of 1200 differ by 219,
				// which counts as a move.
				if ((Math.abs(mDispleacementX - mMarkDisX)) > 200) {
					Log.d(TAG,
							"onSensorChanged : alexk : -----X----- "
									+ (Math.abs(mDispleacementX - mMarkDisX)));
					isMove = true;
				} else if (((Math.abs(mDispleacementY - mMarkDisY)) > 200)) {
					Log.d(TAG,
							"onSensorChanged : alexk : -----Y----- "
									+ (Math.abs(mDispleacementY - mMarkDisY)));
					isMove = true;
				} else if (((Math.abs(mDispleacementZ - mMarkDisZ)) > 200)) {
					Log.d(TAG,
							"onSensorChanged : alexk : -----Z----- "
									+ (Math.abs(mDispleacementZ - mMarkDisZ)));
					isMove = true;
				}
			}
		}
	};

}
