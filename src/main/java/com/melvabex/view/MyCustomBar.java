/*
 * Draws a horizontal progress bar with a text strip below it: a background rect, a fill whose
 * width is percent over maxPercent, thin marker rects recorded at segment starts, and a seconds
 * label. Markers and the percent at each one are kept in two parallel lists. A back-delete cycle
 * runs through mState: backStepStart shades the last segment, backStepFinished rolls percent back
 * to the last marker, drops that marker and notifies the listener, and backStepReturn cancels.
 */
package com.melvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melvabex.flashback.R;

import java.util.ArrayList;
import java.util.List;

public class MyCustomBar extends View {

	/**
	 * 绘制Progress所需的画笔
	 */
	private Paint mPaint;

	private Context mContext;

	// 前景色
	private int customFrontGroud;

	// 背景色
	private int customBackGroud;

	private int mMaxWidth;

	private float percent = 0;
	/**
	 * 最大进度
	 */
	private int maxPercent;

	/**
	 * 文字大小
	 */
	private float customTextSize;

	/**
	 * 文字的颜色
	 */
	private int customTextColor;

	/**
	 * 时间标记的颜色
	 */
	private int customTimeStamp;

	/**
	 * 回删时的覆盖色
	 */
	private int customCoverColor;

	/**
	 * 进度换算成秒的比例
	 */
	private int SCALE = 1000;

	/**
	 * One rect per recorded segment start; the entry at the same index in mPercentList holds the
	 * percent it was recorded at.
	 */
	private List<Rect> mTimestamp = new ArrayList<Rect>();

	private List<Float> mPercentList = new ArrayList<Float>();

	/**
	 * 创建标志位，表示需要添加时间标记
	 */
	private boolean timeStamp;

	/**
	 * 初始状态：解析文件进度
	 */
	private final int STATE_DELECTE_AIDL = 1;
	/**
	 * 删除状态：正在删除进度
	 */
	private final int STATE_DELECTE_BEFORE = 2;
	/**
	 * 删除状态：删除结束
	 */
	private final int STATE_DELECTE_AFTER = 3;

	private int mState = STATE_DELECTE_AIDL;

	/**
	 * While true, onDraw adds no marker; setTag sets it and setProgress clears it.
	 */
	private boolean onPause;

	public MyCustomBar(Context context) {
		this(context, null);
	}

	/**
	 * Attributes are read after the three-argument constructor has set mContext; with null attrs,
	 * as from the one-argument form, the defaults given here apply.
	 */
	public MyCustomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		TypedArray mTypedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.MyCustomBar);
		// 获取自定义属性和默认值
		customBackGroud = mTypedArray.getColor(
				R.styleable.MyCustomBar_coustom_backGroup,
				Color.parseColor("#66030e18"));
		customFrontGroud = mTypedArray.getColor(
				R.styleable.MyCustomBar_coustom_frontGroup,
				Color.parseColor("#7cb855"));
		customTimeStamp = mTypedArray.getColor(
				R.styleable.MyCustomBar_coustom_timeStamp,
				Color.parseColor("#4a7b17"));
		customCoverColor = mTypedArray.getColor(
				R.styleable.MyCustomBar_coustom_coverColor,
				Color.parseColor("#3c6e57"));

		customTextColor = mTypedArray.getColor(
				R.styleable.MyCustomBar_coustom_textColor,
				Color.parseColor("#ffffff"));
		customTextSize = mTypedArray.getDimension(
				R.styleable.MyCustomBar_coustom_textSize, 56);

		maxPercent = mTypedArray.getInteger(
				R.styleable.MyCustomBar_coustom_barMax, 100);

		mTypedArray.recycle();
	}

	public MyCustomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initData();
	}

	public void initData() {
		mPaint = new Paint();
		mPaint.setAlpha(225);// 透明度
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setDither(true); // 设置防抖动
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height_size = MeasureSpec.getSize(heightMeasureSpec);
		// Adds the text size plus 10 px to the offered height and forces it exactly, making room
		// for the label; with 20 px offered and text size 56 the view is 86 px tall.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(
						(int) (height_size + customTextSize + 10),
						MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 先画背景色
		mPaint.setColor(customBackGroud);

		mMaxWidth = getWidth();
		float mWidth = getWidth();
		float mHeight = getHeight() - customTextSize - 10;

		canvas.drawRect(0, 0, mWidth, mHeight,
				mPaint);

		// 画前景色
		mPaint.setColor(customFrontGroud);

		// Example: percent 50 of maxPercent 100 on an 800 px view fills 400 px.
		float percentSizeX = percent / maxPercent;

		mWidth = mWidth * percentSizeX;

		Log.d("", "onDraw() ： " + " width = " + mWidth);
		Log.d("", "onDraw() ： " + " percent = " + percent);
		Log.d("", "onDraw() ： " + " maxPercent = " + maxPercent);
		/** 初始时开始绘制 进度条 */
		canvas.drawRect(0, 0, mWidth, mHeight, mPaint);

		int left;

		// A marker is added once per setTag(true), only in the idle state, and only after a
		// setProgress call has cleared onPause since the flag was set; it is 4 px wide and ends at
		// the fill's right edge.
		if (timeStamp && mState == STATE_DELECTE_AIDL && !onPause) {
			/** 绘制起点标识 */
			timeStamp = false;
			Rect mRect = new Rect();
			mRect.left = (int) (mWidth - 4);
			mRect.top = 0;
			mRect.right = (int) mWidth;
			mRect.bottom = (int) mHeight;

			mTimestamp.add(mRect);
			mPercentList.add(percent);
			Log.d("", "onDraw()" + "mPercentList percent = " + percent);
		}
		for (Rect mRect : mTimestamp) {
			/** 绘制标识点 */
			mPaint.setColor(customTimeStamp);
			canvas.drawRect(mRect, mPaint);
		}

		// 画百分比
		mPaint.setStrokeWidth(0);
		mPaint.setColor(customTextColor);
		mPaint.setTextSize(customTextSize);
		mPaint.setTypeface(Typeface.DEFAULT);

		// Float division, so percent 2500 with SCALE 1000 reads "2.5s".
		float fontWidth = mPaint.measureText(percent / SCALE + "s");
		Log.d("", "onDraw() ： " + " r  x = " + (mWidth + fontWidth / 2));
		Log.d("", "onDraw() ： " + " r  y = " + (mHeight + customTextSize / 2));

		Log.d("", "onDraw() ： " + " r  width + textWidth = "
				+ (mWidth + fontWidth));
		Log.d("", "onDraw() ： " + " r  mMaxWidth = "
				+ mMaxWidth);
		Log.d("", "onDraw() ： " + " r  textWidth = "
				+ (fontWidth));

		if (percent != 0) {
			// A label that would run past the right edge is right-aligned to the fill's end
			// instead of starting there.
			if (mWidth + fontWidth >= mMaxWidth) {
				canvas.drawText(percent / SCALE + "s", mWidth - fontWidth,
						mHeight + customTextSize, mPaint);
			} else {
				canvas.drawText(percent / SCALE + "s", mWidth, mHeight
						+ customTextSize, mPaint);
			}
		}
		if (mState == STATE_DELECTE_AIDL) {
			return;
		} else if (mState == STATE_DELECTE_AFTER) {
			// Leaving the after-delete state sets timeStamp when progress remains, so the next
			// idle draw adds a marker where the fill then ends, starting a new segment.
			mState = STATE_DELECTE_AIDL;
			if (percent != 0) {
				timeStamp = true;
			}
		} else {
			// 绘制待删除部分的覆盖色
			if (mTimestamp != null && mTimestamp.size() > 0) {
				// The cover runs from the right edge of the last marker, or from 0 when there is
				// none, to the fill end; a marker ending at 240 px with the fill at 400 px shades
				// 240 to 400.
				Rect rectItem = mTimestamp.get(mTimestamp.size() - 1);
				left = rectItem.right;
			} else {
				left = 0;
			}
			Log.d("", "onDraw()" + "mPercentList left = " + left);

			mPaint.setColor(customCoverColor);
			canvas.drawRect(left, 0, mWidth, mHeight, mPaint);
		}

	}

	public void setMax(int maxPercent) {
		this.maxPercent = maxPercent;
	}

	public void setProgress(float percent) {
		if (percent < 0) {
			Log.d("liemng", "throw an exception : IllegalargsException");
		} else {
			onPause = true;
			// 超过最大值时取最大值
			this.percent = percent >= maxPercent ? maxPercent : percent;
			// Any progress update returns to the idle state, so it also drops a pending delete
			// cover without touching markers.
			mState = STATE_DELECTE_AIDL;
			onPause = false;
			invalidate();
		}
	}
	
	// ******************************对外接口******************************
	
	public void setTextSize(int textSize){
		customTextSize = textSize;
	}
	
	public void setTextColor(int textColor){
		customTextColor = textColor;
	}

	/**
	 * 设置是否在下次绘制时添加时间标记
	 * 
	 * @param flag
	 */
	public void setTag(boolean flag) {
		onPause = true;
		timeStamp = flag;
	}

	/**
	 * 重置进度及时间标记
	 */
	public void reset() {
		percent = 0;
		mTimestamp.clear();
		mPercentList.clear();
		timeStamp = false;
		invalidate();
	}

	/**
	 * 开始回删
	 */
	public void backStepStart() {
		if (mState == STATE_DELECTE_BEFORE) {
			Log.d("liemng", "backStepStart() : mState exception && return");
		} else {
			mState = STATE_DELECTE_BEFORE;
			invalidate();
		}
	}

	public float getPercent() {
		return percent;
	}

	/**
	 * 回删结束：仅在mState == STATE_DELECTE_BEFORE时删除最后一段
	 */
	public void backStepFinished() {
		if (mState == STATE_DELECTE_BEFORE) {
			mState = STATE_DELECTE_AFTER;
			if (mPercentList != null && mPercentList.size() > 0) {
				// Example: markers recorded at 30 and 60 with progress at 80 roll back to 60 and
				// keep only the marker at 30.
				percent = mPercentList.remove(mPercentList.size() - 1);
			} else {
				percent = 0;
			}

			if (mTimestamp != null && mTimestamp.size() > 0) {
				mTimestamp.remove(mTimestamp.size() - 1);
			}
			timeStamp = false;
			if (mOnDeleteCallBackListener != null) {
				mOnDeleteCallBackListener.delete(percent);
			}
			invalidate();
		} else {
			Log.d("", "backStepFinished() :" + "throw an exception : method invoke wrong");
			// Called outside the deleting state, this only enters that state, so a second call is
			// needed to delete.
			backStepStart();
		}
	}

	/**
	 * 取消回删（仅仅是取消）
	 */
	public void backStepReturn() {
		if (mState == STATE_DELECTE_AIDL) {
			Log.d("", "backStepReturn() :" + "throw an exception : method invoke wrong");
		} else {
			// Cancelling keeps percent and markers; the after state then makes the next idle draw
			// add a marker at the current fill.
			mState = STATE_DELECTE_AFTER;
			invalidate();
		}
	}

	public interface OnDeleteCallBackListener {
		public void delete(float percent);
	}

	private OnDeleteCallBackListener mOnDeleteCallBackListener = null;

	public void setOnDeleteCallBackListener(
			OnDeleteCallBackListener mOnDeleteCallBackListener) {
		this.mOnDeleteCallBackListener = mOnDeleteCallBackListener;
	}
}
