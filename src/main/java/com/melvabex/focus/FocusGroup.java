/*
 * Turns a tap on the camera preview into a one-shot auto focus on that spot, then returns the
 * camera to continuous focus. A tap builds a focus square and a larger metering square in screen
 * pixels and maps them through mMatrix into the camera's -1000..1000 area space. It then switches
 * the reported mode to "auto" and asks the registered OnFocusListener to apply parameters and
 * start focusing. The result arrives through onAutoFocus, or a 2 s timeout on mHandler counts as
 * failure. A failure reverts after 200 ms, while a success holds until FocusMoveAssistant reports
 * that the device moved. mState decides which PieRenderer feedback is shown, and getInstance
 * shares one instance holding the first Context it was given.
 */
package com.melvabex.focus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.melvabex.view.PieRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tap focus controller kept as a process-wide singleton, with all timing done through messages on
 * mHandler.
 */
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
/**
 * 焦点对外控制类
 */
public class FocusGroup {

	/**
	 * Armed for 2 s by autoFocus; if it fires, the focus attempt is treated as failed.
	 */
	private static final int MSG_FOCUS_TIMEOUT = 9; // 手动聚焦超时的消息
	private static FocusGroup mFocusGroup = null;
	protected final String TAG = "FocusGroup";
	private static Context mContext = null;
	private Matrix mMatrix = new Matrix(); // 变形矩阵
	protected static final int STATE_IDLE = 0;
	protected static final int STATE_FOCUSING = 1;
	protected static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
	protected static final int STATE_SUCCESS = 3;
	protected static final int STATE_FAIL = 4;
	protected static final int STATE_CONTINOUS_FOCUSING = 5;
	protected static final int STATE_CONTINOUS_FOCUSING_SNAP_ON_FINISH = 6;
	/**
	 * Holds one of the STATE_ constants. onAutoFocus acts only while it is STATE_FOCUSING, so a
	 * callback that arrives after a cancel or timeout is ignored.
	 */
	protected int mState = STATE_IDLE;
	private boolean mFocusAreaSupport = false;
	/**
	 * A single-element list whose Rect is overwritten in place on each tap. Null means no tap
	 * focus is active, which makes getFocusMode fall back to continuous-picture.
	 */
	private List<Area> mFocusArea;
	private List<Area> mMeteringArea;
	private Parameters mParameters;
	private PieRenderer mPieRenerer = null;
	private final int MSG_RESET_FOCUS_MODE = 7;
	private final int MSG_DETECT_POSITON_MOVE = 8;
	/**
	 * Runs on the thread whose Looper was current when the singleton was built, so callbacks,
	 * resets and polling are serialized there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET_FOCUS_MODE:
				cancelAutoFocus();
				break;
			case MSG_FOCUS_TIMEOUT:
				Log.d(TAG, "handleMessage autoFocus timeout");
				// A timeout is handled exactly like a failed focus report, and the extra reset 200
				// ms later forces the camera back to continuous mode.
				onAutoFocus(false);
				mHandler.sendEmptyMessageDelayed(MSG_RESET_FOCUS_MODE, 200);
				break;
			case MSG_DETECT_POSITON_MOVE:
				// Polls the accelerometer result every 200 ms after a successful tap focus. The
				// first detected move drops the tap area and restores continuous focus.
				if (mFocusMoveAssistant.isMove()) {
					cancelAutoFocus();
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_DETECT_POSITON_MOVE,
							200);
				}
				break;
			default:
				break;
			}
		}
	};
	public enum PreviewMode {
		PM_AUTO, PM_CONTINUOUS_PICTURE, PM_INFINITY
	};

	private PreviewMode mPreviewMode = PreviewMode.PM_CONTINUOUS_PICTURE;
	private FocusMoveAssistant mFocusMoveAssistant = FocusMoveAssistant
			.getInstance();

	private FocusGroup() {
	}

	public static FocusGroup getInstance(Context context) {
		if (mFocusGroup == null) {
			// Only the first call stores the Context; later calls return the existing instance and
			// ignore their argument.
			mContext = context;
			mFocusGroup = new FocusGroup();
		}
		return mFocusGroup;
	}

	/**
	 * Returns false only when a tap focus is already running. An unsupported camera still returns
	 * true but only sets the state to idle.
	 */
	public boolean onSingeTapUp(int x, int y) {
		Log.d(TAG, "onSingeTapUp : alexk x =" + x);
		Log.d(TAG, "onSingeTapUp : alexk y =" + y);
		boolean focusItemClick = true;
		// 不支持聚焦功能
		if (!mFocusAreaSupport) {
			mState = STATE_IDLE;
		} else {
			if (mState == STATE_FOCUSING) {
				Log.d(TAG,
						"onSingeTapUp mState == STATE_FOCUSING && return");
				return false;
			}
			// Continuous focusing is cancelled first so the listener stops it before the tap focus
			// parameters are pushed.
			if (mState == STATE_CONTINOUS_FOCUSING) {
				cancelAutoFocus();
			}
			if (mPieRenerer != null && mFocusAreaSupport) {
				mPieRenerer.setFocus(x, y);
			}
			mState = STATE_FOCUSING;
			// PM_AUTO together with the non-null focus area built next makes getFocusMode report
			// "auto" when the listener applies parameters.
			mPreviewMode = PreviewMode.PM_AUTO;
			if (mFocusAreaSupport) {
				 // 初始化聚焦区域
				initializeFocusAreas(x, y);
			}
			// 初始化测光区域
			initializeMeteringAreas(x, y);
			// 设置聚焦只是参数
			setFocusParametersOnly();
			if (mFocusAreaSupport) {
				autoFocus();
			} else {
				mState = STATE_IDLE;
			}
		}
		return focusItemClick;
	}

	protected void setState(int mMode) {
		Log.d(TAG, "setState ---> " + mMode);
		mState = mMode;
	}

	@SuppressLint("NewApi")
	protected void initializeFocusAreas(int x, int y) {
		Log.d(TAG, "initializeFocusAreas : x = " + x);
		Log.d(TAG, "initializeFocusAreas : y = " + y);
		if (mFocusArea == null) {
			mFocusArea = new ArrayList<Area>();
			mFocusArea.add(new Area(new Rect(), 1));
		}
		// With a 1080-pixel short screen side the half-size is 1080*2.5/20 = 135, giving a
		// 270-pixel focus square.
		calculateTapArea(x, y, 2.5f, mFocusArea.get(0).rect);
		Log.d(TAG, "alexk18 : calculateTapArea , ((Area) mFocusArea.get(0)).rect "
		 + mFocusArea.get(0).rect);
	}

	/**
	 * Only builds a matrix once Constants holds a nonzero preview size; until then mMatrix stays
	 * identity and tap rectangles stay in screen pixels.
	 */
	public void setMatrix(int previewOriention) {
		// The returned Rect's right and bottom serve as screen width and height.
		Rect sreenRect = Utils.getScreenWH(mContext);
		if (Constants.PREVIEW_WIDTH != 0 && Constants.PREVIEW_HEIGHT != 0) {
			Matrix matrix = new Matrix();
			// 旋转角度固定为 90，不使用传入的方向
			prepareMatrix(matrix, false, 90, sreenRect.right,
					sreenRect.bottom);
			// The forward matrix maps camera area coordinates to screen pixels, and the inverse
			// maps taps back. On a 1080x1920 screen the centre (540, 960) becomes (0, 0) and
			// (1080, 960) becomes (0, -1000).
			matrix.invert(mMatrix); // 求逆
		}
	}

	private void prepareMatrix(Matrix matrix, boolean mirror,
			int displayOrientation, int viewWidth, int viewHeight) {
		// The rotation comes before the scale, so the 2000-unit area range is stretched over the
		// already rotated axes, then centred on the view.
		matrix.postRotate(displayOrientation);
		matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}

	public List<Area> getFocusArea() {
		return mFocusArea;
	}
	
	@SuppressLint("NewApi")
	public List<Area> getMeteringArea() {
		return mMeteringArea;
	}

	public void setMeteringArea(List<Area> mMetering) {
		mMeteringArea = mMetering;
	}

	public void setFocusArea(List<Area> mFocus) {
		mFocusArea = mFocus;
	}

	public void setPreviewMode(PreviewMode aPreviewMode) {
		Log.d(TAG, "setPreviewMode : alexk before mPreviewMode = "
				+ mPreviewMode);
		Log.d(TAG, "setPreviewMode : alexk new mPreviewMode = "
				+ aPreviewMode);
		mPreviewMode = aPreviewMode;
	}

	public void handOverParameters(Parameters aParameters) {
		if (aParameters == null) {
			Log.d(TAG, "handOverParameters : alexk mParameters == null && return");
			return;
		}
		mParameters = aParameters;
		mFocusAreaSupport = aParameters.getSupportedFocusModes().contains("auto");
		// This assignment replaces the previous one, so tap focus is enabled exactly when the
		// camera accepts at least one focus area.
		mFocusAreaSupport = mParameters.getMaxNumFocusAreas() > 0;
	}

	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	protected void initializeMeteringAreas(int x, int y) {
		if (mMeteringArea == null) {
			mMeteringArea = new ArrayList<Area>();
			mMeteringArea.add(new Area(new Rect(), 1));
		}
		// The metering square is larger than the focus square: for a 1080-pixel short side the
		// half-size is 248, so each side is 496 pixels.
		float setRate = 4.6f;
		Log.d(TAG,"initializeMeteringAreas(): setRate = "
				+ setRate);
		calculateTapArea(x, y, setRate, mMeteringArea.get(0).rect);
		Log.d(TAG, "alexk18 : calculateTapArea , ((Area) mMeteringArea.get(0)).rect = "
				+ mMeteringArea.get(0).rect);
	}

	private void calculateTapArea(int x, int y, float areaMultiple, Rect rect) {
		Rect sceenRect = Utils.getScreenWH(mContext);
		int areaSizeW = (int) (Math.min(sceenRect.right, sceenRect.bottom)
				* areaMultiple / 20);
		int areaSizeH = (int) (Math.min(sceenRect.right, sceenRect.bottom)
				* areaMultiple / 20);
		// The square is shifted rather than shrunk at screen edges. A tap at x = 50 with half-size
		// 135 gives left = clamp(-85, 0, 810) = 0.
		int left = clamp(x - areaSizeW, 0, sceenRect.right - areaSizeW * 2);
		int top = clamp(y - areaSizeH, 0, sceenRect.bottom - areaSizeH * 2);
		RectF rectF = new RectF(left, top, left + areaSizeW * 2, top
				+ areaSizeH * 2);
		// The screen-space square is converted into camera area coordinates here; mapRect returns
		// the bounding box, which after a 90-degree rotation is still exact.
		mMatrix.mapRect(rectF);
		rectFToRect(rectF, rect);
	}

	private int clamp(int x, int min, int max) {
		return x > max ? max : x < min ? min : x;
	}

	private void rectFToRect(RectF rectf, Rect rect) {
		// Rounding happens only after mapping, so the fractional area coordinates are not
		// truncated early.
		rect.left = Math.round(rectf.left);
		rect.right = Math.round(rectf.right);
		rect.bottom = Math.round(rectf.bottom);
		rect.top = Math.round(rectf.top);
	}

	public void cancelAutoFocus() {
		Log.d(TAG, "FocusGroup : cancelAutoFocus");
		// The state always returns to idle, but the areas and mode are reset only when a listener
		// exists to apply the change.
		mState = STATE_IDLE;
		if (mFocusListener != null) {
			mFocusArea = null;
			mMeteringArea = null;
			mPreviewMode = PreviewMode.PM_CONTINUOUS_PICTURE;
			mFocusListener.cancelAutoFocus();
			// This runs after the areas are cleared and the mode reset, so the parameters pushed
			// now describe continuous-picture focus.
			setFocusParametersOnly();
		}
	}

	/**
	 * A pending timeout or reset is dropped so an earlier focus cannot end this one. The 2 s
	 * timeout is armed only when a listener exists. Any position polling stops.
	 */
	public void autoFocus() {
		Log.d(TAG, "autoFocus : cancelAutoFocus");
		if (mHandler.hasMessages(MSG_FOCUS_TIMEOUT)) {
			mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
		}
		mHandler.removeMessages(MSG_RESET_FOCUS_MODE);
		if (mFocusListener != null) {
			mFocusListener.autoFocus();
			mState = STATE_FOCUSING;
			updateFocusUI();
			mHandler.sendEmptyMessageDelayed(MSG_FOCUS_TIMEOUT, 2000L);
		}
		mHandler.removeMessages(MSG_DETECT_POSITON_MOVE);
	}

	public void setFocusParametersOnly() {
		if (mFocusListener != null) {
			mFocusListener.setFocusParametersOnly();
		}
	}

	public String getFocusMode() {
		// Default when no tap area is active, including PM_AUTO with a null area.
		String focusmode = "continuous-picture"; 
		if (mParameters != null) {
			List<String> listFocusMode = mParameters.getSupportedFocusModes();
			// The loop only logs the supported modes and does not affect the result.
			Iterator<String> iter = listFocusMode.iterator();
			while (iter.hasNext()) {
				Log.d(TAG, "getFocusMode : alexk Supported FocusMode  "
						+ iter.next());
			}
		}
		if (mFocusArea != null && mPreviewMode == PreviewMode.PM_AUTO) {
			Log.d(TAG, "getFocusMode : alexk mFocusArea != null mFocusMode == AUTO");
			focusmode = "auto";
		} else if (mPreviewMode == PreviewMode.PM_INFINITY) {
			// Only PM_INFINITY looks up the map, which yields "infinity".
			focusmode = mKeyMode.get(mPreviewMode);
		}
		Log.d(TAG, "getFocusMode : alexk finaly FocusMode = " + focusmode);
		return focusmode;
	}

	private static Map<PreviewMode, String> mKeyMode = new HashMap<PreviewMode, String>();
	static {
		mKeyMode.put(PreviewMode.PM_AUTO, "auto");
		mKeyMode.put(PreviewMode.PM_CONTINUOUS_PICTURE, "continuous-picture");
		mKeyMode.put(PreviewMode.PM_INFINITY, "infinity");
	}

	public void onAutoFocusMoving(boolean isMove) {
		// Returning here also keeps updateFocusUI from being reached without a renderer.
		if (mPieRenerer == null) {
			Log.d(TAG, "onAutoFocusMoving : alexk mPieRenderer == null && return");
			return;
		}
		if (isMove) {
			// Continuous focus events never override a tap focus in progress, and a repeated move
			// start does not restart the animation.
			if (mState == STATE_FOCUSING || mState == STATE_CONTINOUS_FOCUSING) {
				return;
			}
			mState = STATE_CONTINOUS_FOCUSING;
		} else {
			if (mState == STATE_FOCUSING) {
				return;
			}
			// The end of a continuous focus sweep is shown as a success even though the driver
			// does not say whether it succeeded.
			mState = STATE_SUCCESS;
		}
		updateFocusUI();
	}

	public void onAutoFocus(boolean success) {
		Log.d(TAG, "onAutoFocus : alexk onAutoFocus()");
		if (mHandler.hasMessages(MSG_FOCUS_TIMEOUT)) {
			mHandler.removeMessages(MSG_FOCUS_TIMEOUT);
		}
		if (mState == STATE_FOCUSING) {
			if (success) {
				mState = STATE_SUCCESS;
				updateFocusUI();
				// After a success, movement polling starts; the tap area stays applied until the
				// device moves or a new tap arrives.
				startPosDetection();
			} else {
				mState = STATE_FAIL;
				updateFocusUI();
				// After a failure the tap focus is discarded 200 ms later through
				// MSG_RESET_FOCUS_MODE.
				mHandler.sendEmptyMessageDelayed(MSG_RESET_FOCUS_MODE, 200L);
			}
		}
	}

	/**
	 * Expects mPieRenerer to have been created by getRenderer, since each branch calls it
	 * directly.
	 */
	private void updateFocusUI() {
		Log.d(TAG, "updateFocusUI : alexk updateFocusUI()");
		if (mState == STATE_FOCUSING) {
			mPieRenerer.startFocusAnim();
		} else {
			if (mState == STATE_CONTINOUS_FOCUSING) {
				mPieRenerer.startFocusAnim();
			}
			if (mState == STATE_SUCCESS) {
				mPieRenerer.showFocusSuccess();
			}
			if (mState == STATE_FAIL) {
				mPieRenerer.showFocusFail();
			}
		}
	}

	public void startPosDetection() {
		// Sensors are registered lazily on the first successful focus and again after onPouse has
		// uninitialized them.
		if (!mFocusMoveAssistant.isInit()) {
			mFocusMoveAssistant.init(mContext);
		}
		// Without an accelerometer no polling is scheduled, so the tap focus holds until the next
		// tap or an explicit cancel.
		if (!mFocusMoveAssistant.isSupportSensor()) {
			Log.d(TAG, "alexk startPosDetection fail && no support sensor");
			return;
		}
		// Resets the movement reference so only motion after this focus counts.
		mFocusMoveAssistant.setMark();
		Log.d(TAG, "alexk startPosDetection ok");
		mHandler.sendEmptyMessageDelayed(MSG_DETECT_POSITON_MOVE, 200);
	}

	/**
	 * Implemented by the camera owner; FocusGroup calls it to start, cancel and apply focus
	 * parameters.
	 */
	public interface OnFocusListener {
		void autoFocus();
		void cancelAutoFocus();
		void setFocusParametersOnly();
	}

	private OnFocusListener mFocusListener = null;

	public void setOnFocusListener(OnFocusListener focusLisener) {
		mFocusListener = focusLisener;
	}

	/**
	 * Creates the shared renderer once and keeps it until ondestory clears the reference.
	 */
	public PieRenderer getRenderer() {
		if (mPieRenerer == null) {
			mPieRenerer = new PieRenderer(mContext);
		}
		return mPieRenerer;
	}

	public void onPouse() {
		if (mFocusMoveAssistant != null) {
			mFocusMoveAssistant.unInit();
		}
		// Clearing the areas means a later parameter push reports continuous-picture until a new
		// tap rebuilds them.
		mFocusArea = null;
		mMeteringArea = null;
	}

	/**
	 * Pending focus messages are dropped with the renderer, and a focus in progress ends, so the
	 * next screen starts idle.
	 */
	public void ondestory() {
		mHandler.removeCallbacksAndMessages(null);
		mState = STATE_IDLE;
		mPieRenerer = null;
		mPreviewMode = PreviewMode.PM_CONTINUOUS_PICTURE;
	}

	public void clearFocus() {
		if (mPieRenerer != null) {
			mPieRenerer.clearFocus();
		}
	}

	/**
	 * Fallback order: the requested mode if supported, then getFocusMode's answer, then the
	 * camera's first supported mode. An empty list or null parameters yields null.
	 */
	public String checkIfSupportFocusMode(Parameters mPara, String focus_mode) {
		if (mPara == null) {
			focus_mode = null;
		} else {
			List<String> supportedFocusModeFirst = mPara.getSupportedFocusModes();
			if (!supportedFocusModeFirst.contains(focus_mode)) {
				if (supportedFocusModeFirst.contains(getFocusMode())) {
					focus_mode = getFocusMode();
				} else if (supportedFocusModeFirst.size() > 0) {
					focus_mode = supportedFocusModeFirst.get(0);
				} else {
					focus_mode = null;
				}
			}
		}
		return focus_mode;
	}
}
