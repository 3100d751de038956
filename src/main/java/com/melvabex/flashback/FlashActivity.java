/*
 * Plays one bundled video full-height on a surface and closes itself when playback ends or the
 * screen is tapped. The ReverX extra picks the asset. onResume sizes the surface to an 800:480 box
 * centred horizontally, and surfaceCreated builds and starts the player and schedules the
 * finishing message. surfaceDestroyed releases the player, and onDestroy drops any finish message
 * still pending.
 */
package com.melvabex.flashback;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class FlashActivity extends Activity implements SurfaceHolder.Callback {

	private final static String TAG = FlashActivity.class.getSimpleName();
	private final String mPageName = "MotionDetectionActivity";
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MediaPlayer mPlayer;
	private Context mContext;
	private final int PLAYER_VIDEO_FINISH = 2;
	private final int PLAYER_VIDEO_STARTING = 1;
	private boolean mReverX = false;

	/**
	 * Finishes the activity for any message it receives, whatever its what value, so both the
	 * end-of-video and the touch messages close the screen.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FlashActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new SurfaceView(this);
		setContentView(mSurfaceView);
		mContext = this;				
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// true plays BackFlash.mp4; false or an absent extra plays BackFlash2.mp4.
		mReverX = getIntent().getBooleanExtra("ReverX", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
		Rect rect = Utils.getScreenWH(this);
		layoutParams.height = rect.bottom;
		// Width follows height at 800/480: with height 720 the width is 1200, and on a screen 1280
		// wide the leftover 80 gives 40 on each side. When the box is wider than the screen the
		// margin goes negative.
		layoutParams.width = rect.bottom * 800 / 480;
		int margin = 0;
		Log.d(TAG, "onResume : layoutParams.width = " + layoutParams.width);
		Log.d(TAG, "onResume : layoutParams.height = " + layoutParams.height);
		margin = rect.right - layoutParams.width;
		layoutParams.setMargins(margin/2, 0, margin/2, 0);
		
		mSurfaceView.setLayoutParams(layoutParams);
		MobclickAgent.onPageStart(mPageName);        
		MobclickAgent.onResume(mContext);               
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(mContext);	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		AssetManager mManager = getAssets();
		AssetFileDescriptor mFileDescriptor = null;
		try {
			// If opening the asset fails the descriptor stays null, and the later
			// getFileDescriptor call throws into the catch below, so no finish message is
			// scheduled.
			if (mReverX) {
				mFileDescriptor = mManager.openFd("BackFlash.mp4");
			} else {
				mFileDescriptor = mManager.openFd("BackFlash2.mp4");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mPlayer = new MediaPlayer();
		mPlayer.setDisplay(mSurfaceHolder);
		MobclickAgent.onEvent(mContext, Constants.PLAY_MODEL);
		try {
			mPlayer.setDataSource(mFileDescriptor.getFileDescriptor(),
					mFileDescriptor.getStartOffset(), mFileDescriptor.getLength());
			mPlayer.prepare();
			mPlayer.start();
			// Fires 100 ms after the reported duration, e.g. a 5000 ms clip finishes the screen at
			// 5100 ms.
			mHandler.sendEmptyMessageDelayed(PLAYER_VIDEO_FINISH, mPlayer.getDuration() + 100);

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "tester Source no found Exception : calss " + TAG + " : Fuction surfaceCreated()");
		} finally {
			// The player keeps its own copy of the descriptor, so the asset's is closed either way.
			if (mFileDescriptor != null) {
				try {
					mFileDescriptor.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// mPlayer is created in surfaceCreated, which has to have run before this; the field is
		// cleared after release.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.release();
		mPlayer = null;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// Any finger lift ends the video early through the handler.
		case MotionEvent.ACTION_UP:
			mHandler.sendEmptyMessage(PLAYER_VIDEO_STARTING);
			
			break;
		}

		return super.onTouchEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message keeps finish from being called on an already destroyed
		// activity.
		if (mHandler.hasMessages(PLAYER_VIDEO_FINISH)) {
			mHandler.removeMessages(PLAYER_VIDEO_FINISH);
		}
	}
}
