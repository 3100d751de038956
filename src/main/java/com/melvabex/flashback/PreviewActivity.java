/*
 * Shows captured frames on a GL surface while a worker thread combines the image sequence into a
 * video file, and lets the user save, cancel or replay. onCreate reads the picture and output
 * paths from the launching intent, wires the renderer and buttons, and starts the combine at once
 * through saveConbinedData. The click handlers, the worker thread and mHandler share
 * mCombineState, which moves from COMBINE_NO_START to COMBINE_STARTING to COMBINE_FINISHED. The
 * handler does the main-thread work when a combine ends or when playback returns. onResume sizes
 * the surface and watermark, onPause turns off the listener and screen setting, and onDestroy
 * deletes the raw frames directory.
 */
package com.melvabex.flashback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.melvabex.glsurface.MyGLRenderer;
import com.melvabex.glsurface.data.DataManager;
import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.dradedor.RotateImageView;
import com.dradedor.Util;
import com.sc.videoengine.JavaToNative;
import com.sc.videoengine.VideoEngine;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PreviewActivity extends Activity implements View.OnClickListener,
		VideoEngine.OnVideoEngineMsgListener{
	protected static final String TAG = PreviewActivity.class.getSimpleName();
	

	
	/**
	 * Serves both as a handler message code and as a value of mCombineState. Its value 1 differs
	 * from COMBINE_NO_START (4) and COMBINE_STARTING (5), so the three states stay distinct.
	 */
	private static final int COMBINE_FINISHED = 1;
	private static final int MSG_NO_VIDEO_FILE = 2;
	private static final int PLAY_VIDEO_END_BACK = 3;
	private Button mBtnBack;
	private RotateImageView preveiwSave;
	private RotateImageView preveiwCancel;
	private GLSurfaceView preveiwGLSurface;
	
	
	private ImageView mImgWatermark,mImgWatermark2;

	/**
	 * Taken from the "PicPath" and "OutPath" intent extras in onCreate, and null if an extra is
	 * absent. The output file is deleted when the user leaves through cancel or back.
	 */
	public String strFFMEPG_PicPath = null;
	public String strFFMEPG_OutputPath = null;

	private final int REQUEST_CODE_PLAY_VIDEO = 101;
	private final int COMBINE_NO_START = 4;
	private final int COMBINE_STARTING = 5;
	/**
	 * Set only by the Save button. It decides whether the handler shows the saved toast and
	 * finishes, so the automatic combine started from onCreate ends without either.
	 */
	private boolean isClickSave = false;
	private int mCombineState = COMBINE_NO_START;
	private final String mPageName = "MotionDetectionActivity";
	private ProgressDialog dialog; 
	private Context mContext;
	private RotateImageView mImgreplay;
	private VideoEngine mVideoEngine;

	private DataManager mDataManager;
	private MyGLRenderer mGLRenderer;
	private MyOrientationEventListener mOrientationListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);
		mContext = this;
		Intent mIntent = getIntent();
		strFFMEPG_PicPath = mIntent.getStringExtra("PicPath");
		strFFMEPG_OutputPath = mIntent.getStringExtra("OutPath");
		Log.d(TAG, "onCreate strFFMEPG_PicPath = " + strFFMEPG_PicPath);
		Log.d(TAG, "onCreate strFFMEPG_OutputPath + " + strFFMEPG_OutputPath);
		
		preveiwGLSurface = (GLSurfaceView) findViewById(R.id.gl_surface);
		
		preveiwSave = (RotateImageView) findViewById(R.id.btn_preveiwSave);
		preveiwCancel = (RotateImageView) findViewById(R.id.btn_preveiwCancel);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mImgreplay = (RotateImageView) findViewById(R.id.img_replay);
		mImgreplay.setOnClickListener(this);

		mImgWatermark = (ImageView)findViewById(R.id.img_watermark);
		mImgWatermark2 = (ImageView)findViewById(R.id.img_watermark2);
		mDataManager = DataManager.getInstance();
		// Fills the shared DataManager singleton with photos; the replay button and a return from
		// playback reset it later.
		mDataManager.initPhotoFromSdCardBuffer(this);
		mGLRenderer = new MyGLRenderer(this);
		preveiwGLSurface.setRenderer(mGLRenderer);
		
		preveiwSave.setOnClickListener(this);
		preveiwCancel.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mVideoEngine = VideoEngine.getInstance(this);
		mVideoEngine.setOnVideoEngineMsgListener(this);
		// Starting the combine here means it may already be finished by the time the user taps
		// Save.
		saveConbinedData();
		
		// Created here but enabled only in onResume and disabled in onPause.
		mOrientationListener = new MyOrientationEventListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		
		if(mOrientationListener != null){
			mOrientationListener.enable();
		}

		LayoutParams layoutParams = (LayoutParams) this.preveiwGLSurface.getLayoutParams();
		Rect rect = Utils.getScreenWH(this);
		layoutParams.width = rect.right;
		// Height keeps an 800:480 ratio to the screen width, multiplied before dividing to avoid
		// truncation: width 720 gives 720*800/480 = 1200.
		layoutParams.height = layoutParams.width * 800 / 480;
		
		// Leftover vertical space, split into equal top and bottom margins to centre the surface:
		// screen height 1280 minus 1200 leaves 80, so 40 on each side.
		int middleVal = rect.bottom - layoutParams.height;
		layoutParams.setMargins(0, middleVal/2, 0, middleVal/2);
		this.preveiwGLSurface.setLayoutParams(layoutParams);
		

		// The watermark is a square one fifth of the screen width, placed 10 px below the surface
		// top: width 720 gives 144. A non-zero orientation puts the first image at the right edge
		// (left margin 576) rotated 90 degrees. Otherwise the right margin pushes the second image
		// to the left edge, and the unused image is hidden.
		if(Constants.mOrientation != 0){
			LayoutParams mWaterMarkParams = (LayoutParams) this.mImgWatermark.getLayoutParams();
			mWaterMarkParams.height = rect.right/5;
			mWaterMarkParams.width = rect.right/5;
			mWaterMarkParams.setMargins(rect.right-rect.right/5, middleVal/2 + 10, 0, 0);
			this.mImgWatermark.setLayoutParams(mWaterMarkParams);
			this.mImgWatermark.setRotation(90F);
			mImgWatermark2.setVisibility(View.INVISIBLE);
		}else{
			LayoutParams mWaterMarkParams = (LayoutParams) this.mImgWatermark2.getLayoutParams();
			mWaterMarkParams.height = rect.right/5;
			mWaterMarkParams.width = rect.right/5;
			mWaterMarkParams.setMargins(0, middleVal/2 + 10, rect.right-rect.right/5, 0);
			this.mImgWatermark2.setLayoutParams(mWaterMarkParams);
			mImgWatermark.setVisibility(View.INVISIBLE);
		}
		
		preveiwGLSurface.onResume();
		mGLRenderer.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		Utils.keepScreenOn(this, true);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_preveiwCancel:
		case R.id.btn_back:
			MobclickAgent.onEvent(mContext, Constants.PREVIEW_SAVE);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_REVIEW, Constants.PREVIEW_BACK);
			// Resetting the state before cancelling makes the worker's final check fail, so no
			// finished message is posted. The partial output is then deleted. An already finished
			// video is also deleted here, so leaving by this path never keeps the file.
			if (mCombineState == COMBINE_STARTING) {
				mCombineState = COMBINE_NO_START;
				mVideoEngine.cancelCmd();
				Utils.RecursionDeleteFile(new File(strFFMEPG_OutputPath));
			}else if(mCombineState == COMBINE_FINISHED){
				Utils.RecursionDeleteFile(new File(strFFMEPG_OutputPath));
			}
			finish();
			break;
		case R.id.btn_preveiwSave:
			Log.d(TAG, "onClick : mCombineState = " + mCombineState);
			MobclickAgent.onEvent(mContext, Constants.PREVIEW_SAVE);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_REVIEW, Constants.PREVIEW_SAVE);
			// When the combine is already done, posting the message directly lets the handler
			// register the file, show the toast and finish.
			if (mCombineState == COMBINE_FINISHED) {
				isClickSave = true;
				mHandler.sendEmptyMessage(COMBINE_FINISHED);
				break;
			}
			// The flag is set first so the handler finishes the activity once the combine ends. If
			// a combine is running, saveConbinedData only shows the wait dialog.
			isClickSave = true;
			saveConbinedData();
			break;
			
		case R.id.img_replay:
			MobclickAgent.onEvent(mContext, Constants.PREVIEW_SAVE);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_REVIEW, Constants.PREVIEW_REPLAY);
			mDataManager.resetDataFromSDCard();
			break;
			
		}
	}
	
	/**
	 * Can be called again safely. It returns at once when finished, shows a dialog while a combine
	 * runs, and otherwise starts one worker thread.
	 */
	public void saveConbinedData() {

		Log.d(TAG, "saveConbinedData : mCombineState = " + mCombineState);

		if (mCombineState == COMBINE_FINISHED) {
			return;
		} else if (mCombineState == COMBINE_STARTING) {
			// Indeterminate and not cancelable, so the user waits until the handler dismisses it
			// on COMBINE_FINISHED.
			dialog = ProgressDialog.show(this, null, "给哥点时间...", true, false);
			return;
		}
		// Set on the calling thread before the worker starts, so a second call during the combine
		// takes the dialog branch instead of starting another thread.
		mCombineState = COMBINE_STARTING;
		new Thread(new Runnable() {
			private long fCostTime;

			@Override
			public void run() {
				
				//write png
				AssetManager mManager = getAssets();
				byte[] buffer = new byte[1024];

				File file = new File(Constants.FlASH_BACK_DIRECTORY+"qn.png");
				
				try {
					InputStream open;
					// The asset copied to qn.png depends on orientation, and any existing copy is
					// removed first. An IOException is only printed, and the combine still runs.
					if(Constants.mOrientation != 0){
						open = mManager.open("qn.png");
					}else{
						open = mManager.open("qn1.png");
					}
					if (file.exists()) {
						file.delete();
					}
					FileOutputStream outStream = new FileOutputStream(Constants.FlASH_BACK_DIRECTORY+"qn.png");
					int count;
					while ((count = open.read(buffer)) != -1) {
						outStream.write(buffer, 0, count);
					}
					open.close();
					outStream.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
				fCostTime = SystemClock.uptimeMillis();
				// The last argument is true only when Constants.mOrientation is 0. The call blocks
				// this worker thread until it returns a result code, which is only logged.
				int nResult = JavaToNative.combineVideoFromIMG(PreviewActivity.this,
						strFFMEPG_PicPath, strFFMEPG_OutputPath, Constants.mOrientation == 0);

				fCostTime = SystemClock.uptimeMillis() - fCostTime;

				Log.d(TAG, "SaveConbinedData_end = " + fCostTime + "; Result = "
						+ nResult);
				// The state is set on the worker thread, and then the handler is posted to, so
				// dialog, database and toast work runs on the main thread. A cancelled combine
				// reports nothing.
				if (mCombineState == COMBINE_STARTING) {
					mCombineState = COMBINE_FINISHED;
					mHandler.sendEmptyMessage(COMBINE_FINISHED);
				}
				
				// The temporary png is removed after the combine whatever its result.
				if(file.exists()){
					file.delete();
				}
			}
		}).start();

	}

	/**
	 * Created during field initialisation on the main thread, so its messages run there and may
	 * touch views, the dialog and toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMBINE_FINISHED:
				// The dialog is non-null only if saveConbinedData was called again while the
				// combine was running.
				if (dialog != null) {
					dialog.dismiss();
				}
				// Registers the output file through Utils.saveFileDateBase on each finished
				// message, whether or not Save was clicked.
				if (strFFMEPG_OutputPath != null) {
					Utils.saveFileDateBase(PreviewActivity.this,new File(strFFMEPG_OutputPath));
				}
				if (isClickSave) {
					Toast.makeText(getApplicationContext(),
							"文件已成功保存到：" + strFFMEPG_OutputPath, Toast.LENGTH_SHORT)
							.show();
					finish();
				}

				break;
			// Sent after returning from video playback; resets the shared photo data before
			// closing.
			case PLAY_VIDEO_END_BACK:
				mDataManager.resetDataFromSDCard();
				finish();
				

				break;

			case MSG_NO_VIDEO_FILE:
				Toast.makeText(getApplicationContext(), "There's no Video", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	public void OnVideoEngineMsg(VideoEngine videoEngine, int msgType,
			int arg1, int arg2) {
		switch (msgType) {
		// Only progress is handled, logging arg1 as the current pts; other types are ignored.
		case VideoEngine.SC_VIDEO_ENGINE_MSG_UPATE_PROGRESS:
			int pts = arg1;
			Log.d(TAG, "OnVideoEngineMsg  current pts: " + pts);
			break;
		}
	}
	/*
	 * 接收播放视频返回结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to any result code, so a playback screen closed for any reason still resets and
		// finishes.
		if (requestCode == REQUEST_CODE_PLAY_VIDEO) {// 播放视频时
			mHandler.sendEmptyMessage(PLAY_VIDEO_END_BACK);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mOrientationListener != null){
			mOrientationListener.disable();
		}
		preveiwGLSurface.onPause();
		mGLRenderer.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		Utils.keepScreenOn(this, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the state, releases the renderer and deletes the raw frames directory. It also
		// sets FlashBackActivity.nNum back to 0.
		mCombineState = COMBINE_NO_START;
		mGLRenderer.onDestory();
		File file = new File(Constants.RAW_FRAMES_DIRECTORY);
		Utils.RecursionDeleteFile(file);
		FlashBackActivity.nNum = 0;
	}
	
	/**
	 * Holds the last rounded orientation. It starts as ORIENTATION_UNKNOWN and is passed back into
	 * Util.roundOrientation as the previous value on each change.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}
		@SuppressLint("NewApi")
		@Override
		public void onOrientationChanged(int orientation) {
			// ORIENTATION_UNKNOWN is ignored so the buttons keep their last rotation.
			if (orientation != ORIENTATION_UNKNOWN) {
				mOrientation = Util.roundOrientation(orientation, mOrientation);
				Log.i(TAG, "MyOrientationEventListener mOrientation = " + mOrientation);

				// Rotates the save, cancel and replay buttons to the rounded orientation, with
				// animation enabled.
				preveiwSave.setOrientation(mOrientation, true);
				preveiwCancel.setOrientation(mOrientation, true);
				mImgreplay.setOrientation(mOrientation, true);
			}
		}
	}
	
	


}
