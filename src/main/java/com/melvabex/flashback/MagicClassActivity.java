/*
 * Menu screen offering two versions of the flash video and a way back to recording. Each button
 * logs its choice to analytics twice, once as its own event and once as a value of the magic-room
 * click event, then either starts FlashActivity with a ReverX flag or finishes. Both image buttons
 * get a background frame taken from the same bundled video each time the screen resumes.
 */
package com.melvabex.flashback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.melvabex.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

@SuppressLint("NewApi")
@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
public class MagicClassActivity extends Activity implements View.OnClickListener{

	private Button mBtnGoRecord;
	private ImageView mBtnNoMagic;
	private ImageView mBtnUseMagic;
	private Context mContext;
	private final String mPageName = "MagicClassActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magic_layout);
		mContext = this;

		mBtnGoRecord = (Button) findViewById(R.id.btn_go_record);
		mBtnNoMagic = (ImageView) findViewById(R.id.btn_no_magic);
		mBtnUseMagic = (ImageView) findViewById(R.id.btn_use_magic);

		mBtnGoRecord.setOnClickListener(this);
		mBtnNoMagic.setOnClickListener(this);
		mBtnUseMagic.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Thumbnails are rebuilt on every resume, opening the asset and decoding a frame on the
		// main thread each time.
		getVideoThumbnail(mBtnNoMagic, "BackFlash.mp4");
		getVideoThumbnail(mBtnUseMagic, "BackFlash.mp4");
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
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_no_magic:
			MobclickAgent.onEvent(mContext, Constants.ENTER_MAGIC_BEFORE);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_MAGIC_ROOM, Constants.ENTER_MAGIC_BEFORE);
			// ReverX false makes FlashActivity play BackFlash2.mp4; the use-magic button below
			// passes true for BackFlash.mp4.
			startActivity(new Intent(this, FlashActivity.class).putExtra("ReverX", false));
			break;
		case R.id.btn_use_magic:
			MobclickAgent.onEvent(mContext, Constants.ENTER_MAGIC_AFTER);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_MAGIC_ROOM, Constants.ENTER_MAGIC_AFTER);
			startActivity(new Intent(this, FlashActivity.class).putExtra("ReverX", true));
			break;
		case R.id.btn_go_record:
			MobclickAgent.onEvent(mContext, Constants.ENTER_MOTION);
			MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_MAGIC_ROOM, Constants.ENTER_MOTION);
			// Only finishes this screen; no new activity is started for recording.
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
	public void getVideoThumbnail(View view,String videoName) {
			// A null name does nothing and leaves the current background.
			if (videoName != null) {
				AssetManager mManager = getAssets();
				AssetFileDescriptor fd = null;
				try {
					fd = mManager.openFd(videoName);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				Bitmap bitmap = null;
				MediaMetadataRetriever mMediaMetadataRetriever = new MediaMetadataRetriever();
				try {
					// When openFd failed, fd is null, so this throws a NullPointerException that
					// is caught below as a RuntimeException, and bitmap stays null.
					mMediaMetadataRetriever.setDataSource(fd.getFileDescriptor(),
							 fd.getStartOffset(), fd.getLength());
					// With no time argument the retriever picks a representative frame of its own
					// choosing.
					bitmap = mMediaMetadataRetriever.getFrameAtTime();
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				} catch (RuntimeException ex2) {
					ex2.printStackTrace();
				} finally {
				    // The retriever and descriptor are released whether or not a frame was
				    // decoded.
				    try {
				        mMediaMetadataRetriever.release();
				        if (fd != null) {
				        	fd.close();
				        }
				    } catch (RuntimeException | IOException ex3) {
				    	ex3.printStackTrace();
					}
				}
				// Runs even when no frame was taken, setting a drawable built from a null bitmap.
				view.setBackground(new BitmapDrawable(getResources(), bitmap));
			}
	}


}
