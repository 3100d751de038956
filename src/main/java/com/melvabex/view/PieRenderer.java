/*
 * Draws a camera focus ring that moves through idle, focusing, success and fail states.
 * startFocusAnim enters focusing, and showFocusSuccess or showFocusFail take effect only while
 * focusing. Each start runs a 250 ms decelerating ValueAnimator from 10 down to 1, whose listener
 * stores the value in currentAnimatedValue and invalidates. onDraw picks a drawing method by state
 * and draws nothing when idle. When the animation ends in success or fail, a message posted 300 ms
 * later returns the view to idle and moves the ring back to the screen center.
 */
package com.melvabex.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melvabex.flashback.R;
import com.melvabex.utils.Utils;

/** A view that draws the camera focus indicator */
@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class PieRenderer extends View {
	private final String TAG="PieRenderer";
	private int mCircleSize = 1 ;
	// Various states of focus indicator
	protected final int STATE_IDLE = 1;
	protected final int STATE_FOCUSING = 2;
	protected final int STATE_SUCCESS = 3;
	protected final int STATE_FAIL = 4;

	// The state of the focus indicator.
	private int mState = STATE_IDLE;
	// Animation runs from big (10) down to small (1)
	private float fAnimStartVal = 10f;
	private float fAnimEndVal = 1f;
	private long lAnimTotal = 250;
	// Decelerating interpolation for smooth animation effects
	private final float SCALE_ANIM_INTERPOLATOR = 0.6f;
	private ValueAnimator ofFloatAnim;
	// Current animation value
	private Float currentAnimatedValue = 1.0f;
	private BitmapDrawable mFocusCenterWhiteDrawable;
	private BitmapDrawable mFocusCenterRedDrawable;
	private BitmapDrawable mFocusCenterGreenDrawable;
	private BitmapDrawable mFocusCenterInnerDrawable;
	private BitmapDrawable mFocusCenterOuterDrawable;

	private Resources mRes;
	// the focus indicator position
	private int mFocusX;
	private int mFocusY;
	// the preview position
	private int mPreviewX;
	private int mPreviewY;

	private Context ctx;

	private final int MSG_CLEAR_FOCUS_DELEAY = 5;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * clearFocus runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_FOCUS_DELEAY:
				clearFocus();
				break;
			}
		};
	};

	public PieRenderer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		initData();
	}

	public PieRenderer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieRenderer(Context context) {
		this(context, null);
	}
	void initData() {
		mRes = ctx.getResources();
		Rect screenWHRect  = Utils.getScreenWH(ctx);
		 mFocusX = mPreviewX = screenWHRect.right / 2;
		 mFocusY = mPreviewY = screenWHRect.bottom/ 2;
		 // Integer math: right 1080 and bottom 1920 give 1080*450/1920 = 253. A bottom of 0 throws
		 // ArithmeticException.
		 mCircleSize = screenWHRect.right*450/screenWHRect.bottom;
		initAnim();
		initDrawableRecourse();
	}
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void initAnim() {
		AnimatorUpdateListener animUpdListener = new ValuesAnimUpdateListener(fAnimEndVal);
		ofFloatAnim = ValueAnimator.ofFloat(fAnimStartVal, fAnimEndVal);
		ofFloatAnim.setDuration(lAnimTotal);
		ofFloatAnim.addUpdateListener(animUpdListener);
		ofFloatAnim.setInterpolator(new DecelerateInterpolator(SCALE_ANIM_INTERPOLATOR));
	}
	void initDrawableRecourse() {
		// Each cast throws ClassCastException if the resource is not a bitmap drawable.
		mFocusCenterWhiteDrawable = (BitmapDrawable) mRes.getDrawable(R.drawable.camera_focus_af_center_white);
		mFocusCenterRedDrawable = (BitmapDrawable) mRes.getDrawable(R.drawable.camera_focus_af_center_red);
		mFocusCenterGreenDrawable = (BitmapDrawable) mRes.getDrawable(R.drawable.camera_focus_af_center_green);
		mFocusCenterInnerDrawable = (BitmapDrawable) mRes.getDrawable(R.drawable.camera_focus_af_inner);
		mFocusCenterOuterDrawable = (BitmapDrawable) mRes.getDrawable(R.drawable.camera_focus_ae_af_outer);
	}

	/* This class controls the animation of the focus indicator */
	@SuppressLint("NewApi")
	private class ValuesAnimUpdateListener implements
			AnimatorUpdateListener {
		private float animEndVal = 0f;
		public ValuesAnimUpdateListener(float fAnimEndVal) {
			animEndVal = fAnimEndVal;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (animation.equals(ofFloatAnim)) {
				currentAnimatedValue = (Float) animation.getAnimatedValue();
				// At the end value 1 the animator is cancelled and the value pinned to exactly 1,
				// so drawFocus skips the inner inset; for success or fail the delayed clear is
				// posted. In focusing the ring then stays at its small size until the state
				// changes, and every earlier frame just redraws.
				if (currentAnimatedValue <= animEndVal) {
					ofFloatAnim.cancel();
					currentAnimatedValue = 1f;
					reset();
					if (mState == STATE_FAIL || mState == STATE_SUCCESS)
						mHandler.sendEmptyMessageDelayed(
								MSG_CLEAR_FOCUS_DELEAY, 300);
					Log.d("PieRenderer",
							"onAnimationUpdate : alexq anim finished");
				} else {
					reset();
				}
			}
		}
	}

	private void startAnim() {
		// Cancelling first lets success or fail restart the shrink from 10 even while the focusing
		// run is still going.
		if (ofFloatAnim.isRunning()) {
			ofFloatAnim.cancel();
		}
		ofFloatAnim.start();
	}
	private void reset() {
		invalidate();
	}
	/** Cancel all auto focus effects and return to preview. */
	public void clearFocus() {
		// invalidate only schedules a draw, so the position reset below is already in place when
		// onDraw runs and returns early for idle.
		mState = STATE_IDLE;
		reset();
		mFocusX = mPreviewX;
		mFocusY = mPreviewY;
	}

	public void startFocusAnim() {
		if (mState == STATE_FOCUSING)
			return;// 正在对焦中，忽略不处理
		// Removing the pending clear keeps a message left by an earlier success or fail from
		// resetting this new focus.
		if (mHandler.hasMessages(MSG_CLEAR_FOCUS_DELEAY)) {
			mHandler.removeMessages(MSG_CLEAR_FOCUS_DELEAY);// 调用开始对焦，移除延迟清除效果
		}
		mState = STATE_FOCUSING;
		startAnim();
	}

	/**
	 * If the camera focus fails, the focus RING eventually stop shringking.
	 */
	public void showFocusFail() {
		if (mState != STATE_FOCUSING)
			return;// 非对焦过程，直接忽略
		mState = STATE_FAIL;
		startAnim();
	}

	/** If the camera focus succeeds, the focus RING eventually stop shringking. */
	public void showFocusSuccess() {
		if (mState != STATE_FOCUSING)
			return;// 非对焦过程，直接忽略
		mState = STATE_SUCCESS;
		startAnim();
	}

	/** Set the focus indicator position */
	public void setFocus(int x, int y) {
		// No invalidate here; the new position shows on the next draw.
		mFocusX = x;
		mFocusY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mState == STATE_IDLE)
			return; /* 如果处于idle状态,不画Ring,直接返回 */
		switch (mState) {
		case STATE_FOCUSING:
			drawFocus(canvas);
			break;
		case STATE_SUCCESS:
			drawFocusSuccess(canvas);
			break;
		case STATE_FAIL:
			drawFocusFail(canvas);
			break;
		}
		return;
	}

	private void drawFocus(Canvas canvas) {
		
		// Half-size of the outer ring: mCircleSize/2 uses integer division, then 6 is added per
		// animation unit. With mCircleSize 253, value 10 gives 126 + 60 = 186 and value 1 gives
		// 132.
		int temp = (int) (mCircleSize/2 + 6*currentAnimatedValue );
		int left = mFocusX - temp;
		int right = mFocusX + temp;
		int top = mFocusY - temp;
		int bottom = mFocusY + temp;
		mFocusCenterOuterDrawable.setBounds(left, top, right, bottom);
		mFocusCenterOuterDrawable.draw(canvas);

		// The inner and white drawables are inset by another 6 per unit, so at value 10 they reach
		// 126 on each side; at exactly 1 no inset is applied and they share the outer bounds. The
		// += on an int truncates the float result.
		if (currentAnimatedValue != 1f) {
			left += 6*currentAnimatedValue;
			right -= 6*currentAnimatedValue;
			top += 6*currentAnimatedValue;
			bottom -= 6*currentAnimatedValue;
		}
		mFocusCenterInnerDrawable.setBounds(left, top, right, bottom);
		mFocusCenterInnerDrawable.draw(canvas);

		mFocusCenterWhiteDrawable.setBounds(left, top, right, bottom);
		mFocusCenterWhiteDrawable.draw(canvas);
	}

	private void drawFocusSuccess(Canvas canvas) {
		
		// Fixed half-size equal to the end of the focusing shrink (253 gives 132). The restarted
		// animation only invalidates and times the clear message, since this method never reads
		// the animated value.
		int temp = mCircleSize/2 + 6;
		int left = mFocusX - temp;
		int right = mFocusX + temp;
		int top = mFocusY - temp;
		int bottom = mFocusY + temp;
		mFocusCenterOuterDrawable.setBounds(left, top, right, bottom);
		mFocusCenterOuterDrawable.draw(canvas);

		mFocusCenterInnerDrawable.setBounds(left, top, right, bottom);
		mFocusCenterInnerDrawable.draw(canvas);

		mFocusCenterGreenDrawable.setBounds(left, top, right, bottom);
		mFocusCenterGreenDrawable.draw(canvas);
	}

	private void drawFocusFail(Canvas canvas) {
	
		// Same bounds as success; only the center drawable differs, red instead of green.
		int temp = mCircleSize/2 + 6;
		int left = mFocusX - temp;
		int right = mFocusX + temp;
		int top = mFocusY - temp;
		int bottom = mFocusY + temp;
		mFocusCenterOuterDrawable.setBounds(left, top, right, bottom);
		mFocusCenterOuterDrawable.draw(canvas);

		mFocusCenterInnerDrawable.setBounds(left, top, right, bottom);
		mFocusCenterInnerDrawable.draw(canvas);

		mFocusCenterRedDrawable.setBounds(left, top, right, bottom);
		mFocusCenterRedDrawable.draw(canvas);
	}
}
