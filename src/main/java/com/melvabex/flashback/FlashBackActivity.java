/*
 * Runs a hold-to-record camera screen that saves preview frames as numbered JPEG files and then
 * hands them to PreviewActivity. Holding the shutter sets bCapture, and the preview callback then
 * encodes each frame and writes it on its own thread. Meanwhile a 100 ms timer advances
 * lRecordingTime and the progress bar toward a 12000 ms cap. After each release, the timer's next
 * tick stores the frame counter in mMap, which the bar's delete callback uses to remove a
 * segment's files. Review renames the frames into descending numbered order and starts
 * PreviewActivity with a file pattern and an output path. The camera, preview holder, encoder,
 * frame counter and recorded time are static, so they are shared by every instance of the
 * activity.
 */
package com.melvabex.flashback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.about.CameraAboutActivity;
import com.camera.about.CameraAboutView;
import com.melvabex.focus.FocusGroup;
import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.melvabex.view.MyCustomBar;
import com.melvabex.view.MyDialog;
import com.lenovo.scg.LeImageJI.CLeImageColorFormat;
import com.lenovo.scg.LeImageJI.CLeImageEncoder;
import com.dradedor.RotateImageView;
import com.dradedor.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for the encode-order radio group, the focus group's focus
 * requests, touches on the root layout, the progress bar's delete callback and the clear dialog's
 * two buttons.
 */
public class FlashBackActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
        FocusGroup.OnFocusListener, View.OnTouchListener, MyCustomBar.OnDeleteCallBackListener,
        MyDialog.DialogCustomListener {
    public static final String TAG = "PowerVideo";
    /**
     * These are message codes for mHandler. Each what value selects one branch of handleMessage.
     */
    private static final int MSG_SHOW_COST_TIME = 1;

    /**
     * MSG_NO_VIDEO_FILE
     * 没有生成视频文件
     */
    private static final int MSG_NO_VIDEO_FILE = 2;

    private static final int MSG_NO_PICTURE = 4;

    /**
     * This listener is never attached to a view. Pause, review, camera switch and the recording
     * cap call it directly to stop a running capture.
     */
    private ButtonListener btnRecordListener;
    private ReviewButtonListener reviewButtonListener; // A button's listener
    private FlahsLedButtonListener btnFlahsLedListener;
    private RecordDelButtonListener btnRecordDelListener;
    private RecordClearButtonListener btnRecordClearListener;
    private MyOrientationEventListener mOrientationListener;

    public PushAgent mPushAgent;

    private Context mContext;
    /**
     * Because these references are static, they keep their values across re-creation of the
     * activity until onCreate or the camera code assigns them again.
     */
    private static SurfaceView preview = null;
    private static final int MSG_ACTION_DOWN = 5;

    private static RelativeLayout rootlayout = null;
    private static SurfaceHolder previewHolder = null;
    private static Camera camera = null;
    /**
     * surfaceChanged sets this flag. onPause reads it to decide whether stopPreview is needed
     * before the camera is released.
     */
    private static boolean inPreview = false;

    /**
     * This counter gives the number of the next saved frame and serves as the upper end of every
     * deletion range. It starts at 1, but delete-all, the clear dialog and onDestroy set it to 0.
     */
    public static long nNum = 1;

    private TextView txCostTime;
    private long fCostTime = 0;
    /**
     * The preview callback reads this flag on each frame. While it is true, every frame is encoded
     * and saved.
     */
    private static boolean bCapture = false;
    /**
     * There is one encoder for all instances. onResume calls Init and onPause calls Finish, so
     * frames are encoded only between those two calls.
     */
    private static CLeImageEncoder mLeImageEncoder = new CLeImageEncoder();

    /**
     * Up and down presses share this count. On the third press in any mix, the count returns to 0
     * and the pressed key decides whether the cost-time label is shown.
     */
    private int nVolumeCount = 0;
    /**
     * When false, saved frame names carry the BackOrder prefix; when true, they are the bare
     * number. The radio group switches it.
     */
    private boolean bEncodeOrder = false;
    Dialog selectResolutionDialog = null;

    /**
     * 目标影片的处理后的帧率
     */
    public static float fTargetVideoFrameRate = 10;

    private RadioButton rb1;
    private RadioButton rb2;
    private RadioGroup rg;
    /**
     * This printf-style pattern is passed to PreviewActivity as PicPath. It describes the names
     * that reNamePic gives the frames.
     */
    public final String strFFMEPG_PicPath = Constants.RAW_FRAMES_DIRECTORY + "%03d.jpg";
    /**
     * At review, a name from Utils.createName is appended to this directory to form the OutPath
     * extra.
     */
    public String strFFMEPG_OutputPath = Constants.FlASH_BACK_DIRECTORY;

    private RotateImageView btnRecord;
    private RotateImageView btnReview;
    private RotateImageView btnSwitchStudio;
    private RotateImageView btnRecordDel;
    private RotateImageView btnFlashLed;
    private RotateImageView btnRecordClear;

    /**
     * reNamePic fills this list with the frame files it renames, and onPause clears it.
     */
    private List<String> lstFile = new ArrayList<String>();
    private RotateImageView btnSwitchCamera;
    // 1 while the default camera is open, 0 after switching to the front camera
    private int cameraPosition = 1;

    private MyCustomBar mCbProgressBar;
    /**
     * This is the timer tick in milliseconds. It is also the offset added to lRecordingTime when
     * mMap keys are built.
     */
    private int TIMER_STEP = 100;
    /**
     * This holds the milliseconds recorded so far in the current take. Because it is static, it
     * survives pause and resume, and onResume uses it to choose which buttons to show.
     */
    private static float lRecordingTime = 0;
    /**
     * The progress bar's maximum is set to this value. Progress units are therefore milliseconds,
     * and a take stops at 12000.
     */
    private float lRecordingMaxTime = 12000;
    private long timedata;
    private long timedata2;
    private MyDialog myDialog;
    /**
     * These are the buttons whose on-screen bounds checkView tests, so that touches on them never
     * trigger tap-to-focus.
     */
    private List<View> mListView = new ArrayList<View>();

    /**
     * This page name is used by the manual analytics page tracking, which starts in onResume and
     * ends in onPause.
     */
    private final String mPageName = "MotionDetectionActivity";
    /**
     * The layout's views are wired up here and the focus overlay is attached. No camera is opened
     * in this method; onResume opens it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = this;
        
        rootlayout = (RelativeLayout) findViewById(R.id.rootlayout);
        // Touches on the root layout go to onTouch, which turns a tap that did not drag into a
        // focus request.
        rootlayout.setOnTouchListener(this);

        preview = (SurfaceView) findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push-buffer surfaces are the type that camera preview output requires on older platform
        // releases.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        btnRecord = (RotateImageView) findViewById(R.id.btn_shutter);
        btnRecordListener = new ButtonListener();
        // The shutter uses a touch listener rather than a click listener, so pressing starts
        // capture and lifting stops it.
        btnRecord.setOnTouchListener(new ButtonOnTouchListener());
        mListView.add(btnRecord);

        btnRecordDel = (RotateImageView) findViewById(R.id.btn_record_del);
        btnRecordDelListener = new RecordDelButtonListener();
        btnRecordDel.setOnClickListener(btnRecordDelListener);
        mListView.add(btnRecordDel);

        btnRecordClear = (RotateImageView) findViewById(R.id.btn_img_clear);
        btnRecordClearListener = new RecordClearButtonListener();
        btnRecordClear.setOnClickListener(btnRecordClearListener);
        // The clear button stays gone until more than 200 ms has been recorded.
        btnRecordClear.setVisibility(View.GONE);
        mListView.add(btnRecordClear);

        btnFlashLed = (RotateImageView) findViewById(R.id.record_camera_flash_led);
        btnFlahsLedListener = new FlahsLedButtonListener();
        btnFlashLed.setOnClickListener(btnFlahsLedListener);
        mListView.add(btnFlashLed);

        btnReview = (RotateImageView) findViewById(R.id.btn_review);
        reviewButtonListener = new ReviewButtonListener();
        btnReview.setOnClickListener(reviewButtonListener);
        mListView.add(btnReview);

        btnSwitchStudio = (RotateImageView) findViewById(R.id.btn_classroom);
        btnSwitchStudio.setOnClickListener(new MagicClassRoomListener());
        mListView.add(btnSwitchStudio);

        btnSwitchCamera = (RotateImageView) findViewById(R.id.switch_camera);
        btnSwitchCamera.setOnClickListener(new SwitchCameraListener());
        mListView.add(btnSwitchCamera);

        mCbProgressBar = (MyCustomBar) findViewById(R.id.mcb_progressbar);
        // The bar's range is 0 to 12000, so progress values and the percent passed to delete are
        // in milliseconds.
        mCbProgressBar.setMax((int) lRecordingMaxTime);
        mCbProgressBar.setOnDeleteCallBackListener(this);

        txCostTime = (TextView) findViewById(R.id.textCostTime);
        txCostTime.setVisibility(View.INVISIBLE);
        fCostTime = 0;

        rb1 = (RadioButton) findViewById(R.id.rb1);
        rb2 = (RadioButton) findViewById(R.id.rb2);
        rg = (RadioGroup) findViewById(R.id.radGrp);
        rg.setOnCheckedChangeListener(this);
        Utils.isExist(Constants.RAW_FRAMES_DIRECTORY);
        mOrientationListener = new MyOrientationEventListener(this);
        
        mFocusGroup = FocusGroup.getInstance(this);
        // The focus group comes from getInstance and may already have its renderer in this layout.
        // Adding a view that already has this parent would throw, so the renderer is removed
        // first.
        if (rootlayout.indexOfChild(mFocusGroup.getRenderer()) != -1) {
            rootlayout
                    .removeView(mFocusGroup.getRenderer());
        }
        rootlayout.addView(mFocusGroup.getRenderer());
        mFocusGroup.setOnFocusListener(this);
        myDialog = new MyDialog(this);
        myDialog.setDialogCustomListener(this);

        // Analytics runs with automatic activity tracking turned off, which is why onResume and
        // onPause report page start and end themselves. An update check is also started here.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setSlotId("YOUR_UMENG_SLOT_ID");
        UmengUpdateAgent.update(mContext);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause() : onPause = onPause ");
        // This clears the flag that the preview callback sets, so focus-movement events are
        // ignored until a frame arrives after resuming.
        onPause = false;

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (bCapture) {
            // Stopping through the record listener resets the shutter icon and recomputes the
            // frame rate, as a normal release does.
            btnRecordListener.onClick(btnRecord);
        }
        if (mFocusGroup != null) {
            mFocusGroup.onPouse();
        }
        if (camera != null) {
            // Removing the preview callback before stopping and releasing keeps frames from
            // reaching a camera object that is being released.
            camera.setPreviewCallback(null);
            if (inPreview) {
                camera.stopPreview();
            }
            inPreview = false;
            camera.release();
            camera = null;
        }
        mLeImageEncoder.Finish();
        bCapture = false;
        Utils.keepScreenOn(this, false);
        btnFlashLed.setImageResource(R.drawable.record_camera_flash_led_off_normal_press);
        // Clearing the list keeps the next review from carrying over paths that an earlier rename
        // collected.
        lstFile.clear();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop() : onStop = onStop ");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() : cameraPosition = " + cameraPosition);

        // Button visibility is restored from the recorded time. For example, 1500 ms shows the
        // delete and clear buttons, hides the studio button, and keeps review hidden because 1500
        // is below 3000.
        if (lRecordingTime > 200) {
            btnRecordDel.setVisibility(View.VISIBLE);
            btnSwitchStudio.setVisibility(View.INVISIBLE);
            btnRecordClear.setVisibility(View.VISIBLE);
        } else {
            btnRecordDel.setVisibility(View.INVISIBLE);
            btnSwitchStudio.setVisibility(View.VISIBLE);
            btnRecordClear.setVisibility(View.GONE);
        }
        if (lRecordingTime >= 3000) {
            btnReview.setVisibility(View.VISIBLE);
        } else {
            btnReview.setVisibility(View.INVISIBLE);
        }

        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
        // cameraPosition 1 opens the default camera. Otherwise the front-facing camera is searched
        // for, and recorded time and progress are reset.
        if ((cameraPosition == 1) && (camera == null)) {
            camera = Camera.open();
        } else if (camera == null) {
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    retLoacalDate();
                    camera = Camera.open(i);
                }
            }
        }

        // The encoder must be initialised before capture can start, because onPause finishes it.
        mLeImageEncoder.Init();
        bCapture = false;
        Utils.keepScreenOn(this, true);
        // The preview is rotated to portrait. The focus overlay gets the same 90 degrees through
        // setMatrix.
        camera.setDisplayOrientation(90);
        // Parameters, including the preview size that the encoder depends on, are applied before
        // the preview starts.
        surfaceChangeRetCameraParameters();
        camera.startPreview();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // This runs for each preview frame. A frame with null data or a missing preview size is
        // skipped before any state changes.
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {

            if (data == null) {
                return;
            }
            Log.e("kdl", "onPreviewFrame : data.length = " + data.length);
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (size == null) {
                return;
            }
            // Reaching this point means the preview is live. The focus-movement callback forwards
            // events only while this flag is true.
            onPause = true;
            if (bCapture) {
            	timedata = System.currentTimeMillis();
                // Each frame keeps its own name and bytes, so its writer thread saves that frame
                // even when the next one arrives first.
                final String name;
                if (!bEncodeOrder) {
                    // %03d pads to three digits. For example, nNum 7 gives BackOrder007 or 007,
                    // and numbers above 999 simply use more digits.
                    name = "BackOrder" + String.format("%03d", nNum);
                } else {
                    name = String.format("%03d", nNum);
                }
                // The encoder gets the size stored in Constants by
                // surfaceChangeRetCameraParameters, not the size read above. The input is treated
                // as YVU420 semi-planar, the camera's default preview layout.
                final byte[] output = mLeImageEncoder.EncodeBuffer(data, Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT,
                        CLeImageColorFormat.YVU420sp, CLeImageEncoder.eEncodeType.jpeg);

                // When encoding returns null, nothing is saved but nNum still advances, which
                // leaves a gap in the numbering.
                if (output != null) {
                    // Each frame's file write runs on a new thread, which keeps disk work off the
                    // thread that delivers preview frames.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long uptimeMillis = SystemClock.uptimeMillis();
                            save(name, output);
                            Log.e("kdl", "onPreviewFrame : SaveTotalTime = " + (SystemClock.uptimeMillis() - uptimeMillis));
                        }
                    }).start();
                }
                nNum++;
                timedata2 = System.currentTimeMillis() - timedata;
                Log.e("kdl", "Save file cost time : " + timedata2);
            }
        }
    };

    /**
     * Frames from the default camera are written byte for byte. Other frames are decoded, passed
     * through Utils.convertBmp and compressed again at quality 100. cameraPosition is read when
     * the worker thread runs, not when the frame was captured.
     */
    private void save(String name, byte[] outputfile) {
        String strName = name + ".jpg";
        String strDir = Constants.RAW_FRAMES_DIRECTORY + strName;
        Log.e(TAG, "Save file name : " + strName);
        Log.e(TAG, "Save file strDir : " + strDir);
        Utils.isExist(Constants.RAW_FRAMES_DIRECTORY);

        if (cameraPosition == 1) {
            File jpgFile = new File(strDir);
            // try-with-resources closes the stream even when the write fails. A failure is only
            // logged, so that frame's file may be missing or incomplete.
            try (FileOutputStream outStream = new FileOutputStream(jpgFile)) {
                outStream.write(outputfile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("kdl", "save nNum = " + nNum);
            }
        } else {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(outputfile, 0, outputfile.length);
            mBitmap = Utils.convertBmp(mBitmap);
            File jpgFile = new File(strDir);
            try (FileOutputStream outStream = new FileOutputStream(jpgFile)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            } catch (FileNotFoundException e) {
                Log.e("kdl", "save else 1 : e = " + e);
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("kdl", "save else 2 : e = " + e);
            }
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                Log.d(TAG, "SurfaceHolder : surfaceCreated()");
                // If camera is still null here, the resulting exception is caught by the Throwable
                // handler and only logged. surfaceChangeRetCameraParameters attaches the display
                // again later.
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (Throwable t) {
                Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "SurfaceHolder : surfaceChanged()");
            // This flag tells onPause that stopPreview is needed before release.
            inPreview = true;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // Ignore.
            Log.d(TAG, "SurfaceHolder : surfaceDestroyed()");
        }
    };

    /**
     * If no camera is open, the default one is opened. The method then reattaches the display and
     * frame callback and caches the parameters in the field that the flash and focus code later
     * modify.
     */
    public void surfaceChangeRetCameraParameters() {
        if (null == camera) {
            camera = Camera.open();
        }
        try {
            Log.d(TAG, "SurfaceHolder : surfaceCreated()");
            camera.setPreviewDisplay(previewHolder);
            camera.setPreviewCallback(previewCallback);
        } catch (Throwable t) {
            Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", t);
        }
        parameters = camera.getParameters();

        if (parameters != null) {
            // The limit is the 800x480 target, not the size the previous camera was given.
            Camera.Size size = getBestPreviewSize(800, 480, parameters);
            if (size != null) {
                Log.d(TAG, "surfaceChangeRetCameraParameters getBestPreviewSize size.w = " + size.width + " : " + size.height);
                parameters.setPreviewSize(size.width, size.height);
                Log.d(TAG, "Using width=" + size.width + " height=" + size.height);
                // These shared constants feed the encoder call in the preview callback. They must
                // match the camera's real preview size, or the frame buffer will not fit the size
                // the encoder is given.
                Constants.PREVIEW_WIDTH = size.width;
                Constants.PREVIEW_HEIGHT = size.height;

            }
            String focusmode = null;
            if (mFocusGroup != null) {
                // Continuous-picture focus is used only when the focus group returns a supported
                // mode. Otherwise the camera keeps its current focus mode.
                focusmode = mFocusGroup.checkIfSupportFocusMode(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (focusmode != null) {
                parameters.setFocusMode(focusmode);
            }
            // The focus-movement callback is chosen before the parameters are applied, based on
            // the focus group's current mode.
            updateAutoMoveFocusCallBack();
            camera.setParameters(parameters);
            if (mFocusGroup != null) {
                mFocusGroup.setMatrix(90);
            }
            
        }
        
        
    }

    /**
     * The method returns the supported preview size with the largest area whose width and height
     * are both within the limits. It returns null when none fits.
     */
    private static Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;

        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            Log.d(TAG, "getBestPreviewSize size.w = " + size.width + " : " + size.height);
            if ((size.width <= width) && (size.height <= height)) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;

                    // Only a strictly larger area replaces the current choice, so among sizes of
                    // equal area the first one listed is kept.
                    if (newArea > resultArea)
                        result = size;
                }
            }
        }
        // A null result leaves the camera's current preview size and the stored constants
        // unchanged.
        return (result);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only frames captured after this change use the new naming. Frames already saved keep
        // their names until the next review renames them.
        if (group == rg) {
            if (checkedId == rb1.getId()) {
                bEncodeOrder = false;
            } else if (checkedId == rb2.getId()) {
                bEncodeOrder = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, pressing up, up, then down brings the count to 3 on the down press, which
        // resets it to 0 and shows the cost time.
        boolean bKey = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
            nVolumeCount++;
            if (nVolumeCount > 2) {
                nVolumeCount = 0;
                txCostTime.setVisibility(View.INVISIBLE);
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            nVolumeCount++;
            if (nVolumeCount > 2) {
                nVolumeCount = 0;
                txCostTime.setVisibility(View.VISIBLE);
            }
            break;
        default:
            // Keys other than volume keep their default handling, and the volume keys are
            // consumed.
            bKey = super.onKeyDown(keyCode, event);
            break;
        }
        return bKey;
    }

    public void reNamePic() {
        // Both naming styles end in jpg, so files named with and without the BackOrder prefix are
        // collected and renamed to bare numbers.
        Utils.GetFiles(Constants.RAW_FRAMES_DIRECTORY, "jpg", true, lstFile);
        Log.d(TAG, "kdl files count =" + lstFile.size());

        if (lstFile.size() >= 0) {
            // Files are renamed in recorded order to descending numbers. With three files, the
            // first becomes 002, the second 001 and the third 000, matching the %03d pattern in
            // strFFMEPG_PicPath. Every frame is first moved aside, so no rename overwrites a
            // frame that still holds one of the new names.
            for (String path : lstFile) {
                // The result of renameTo is not checked, so a failed move goes unnoticed and that
                // file is not renamed in the second pass.
                new File(path).renameTo(new File(path + ".tmp"));
            }
            // i counts down from the last index while j walks the list forward, so the pair
            // reverses the order in which numbers are given out.
            for (int i = lstFile.size() - 1, j = 0; i >= 0; i--, j++) {
                String nameNum = String.format("%03d", i);
                String strOldAbsPath = lstFile.get(j) + ".tmp";
                String strNewAbsPaht = Constants.RAW_FRAMES_DIRECTORY + nameNum + ".jpg";
                File file = new File(strOldAbsPath);
                file.renameTo(new File(strNewAbsPaht));
            }
            Log.d(TAG, "kdl rename done");
        }
    }

    /**
     * This resets the recorded time and the bar. It leaves the saved frames and nNum unchanged.
     */
    public void retLoacalDate() {
        lRecordingTime = 0;
        mCbProgressBar.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Raw frames are deleted along with the activity, and the frame counter restarts.
        File file = new File(Constants.RAW_FRAMES_DIRECTORY);
        Utils.RecursionDeleteFile(file);
        // Together with the deletion above, this makes the next session's first frame 000 instead
        // of continuing the old count.
        nNum = 0;

        lRecordingTime = 0;
        if (mFocusGroup != null) {
            mFocusGroup.ondestory();
        }
        // Setting listener null;
        if (mCbProgressBar != null) {
            // The bar's delete callback is detached before the reference is dropped, so the bar
            // can no longer call back into this activity.
            mCbProgressBar.setOnDeleteCallBackListener(null);
            mCbProgressBar = null;
        }
    }

    /**
     * The handler is created on the main thread, so every message here is handled on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            case MSG_SHOW_COST_TIME:
                // fCostTime is 0 until a review runs, and from then on it holds the uptime in
                // milliseconds at which the last review started.
                String strTime = "Cost Time :" + fCostTime;
                txCostTime.setText(strTime);
                break;

            case MSG_NO_VIDEO_FILE:
                Toast.makeText(getApplicationContext(), "There's no Video", Toast.LENGTH_SHORT).show();
                break;

            case MSG_NO_PICTURE:
                Toast.makeText(getApplicationContext(), "NO Found Video", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    Handler handlerTimer = new Handler();
    /**
     * This is one timer tick. While capture is on, it reposts itself every TIMER_STEP ms. On the
     * first tick after capture stops, it records the segment end in mMap and stops.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (lRecordingTime > 200) {
                btnRecordDel.setVisibility(View.VISIBLE);
                btnReview.setVisibility(View.VISIBLE);
                btnSwitchStudio.setVisibility(View.INVISIBLE);
                btnRecordClear.setVisibility(View.VISIBLE);
                btnReview.setVisibility(View.VISIBLE);
            }

            try {
                if (bCapture) {

                    Log.d(TAG, "Runnable() : run().... lRecordingTime =" + lRecordingTime);

                    // Reaching the cap starts review automatically. Review stops capture through
                    // the record listener and launches the preview.
                    if ((lRecordingTime >= lRecordingMaxTime)) {
                        isRunnableRunning = false;
                        reviewButtonListener.onClick(btnReview);
                        btnSwitchCamera.setVisibility(View.VISIBLE);
                        btnFlashLed.setVisibility(View.VISIBLE);
                    } else {
                        isRunnableRunning = true;
                        // The next tick is posted before the time is advanced, so the cap check on
                        // that tick sees the updated value.
                        handlerTimer.postDelayed(this, TIMER_STEP);
                        // Each tick adds TIMER_STEP (100 ms). After 120 ticks the time reaches
                        // lRecordingMaxTime (12000) and control passes to review.
                        lRecordingTime += TIMER_STEP;
                        mCbProgressBar.setProgress(lRecordingTime);
                    }
                } else {
                    Log.d(TAG, "Runnable() : else lRecordingTime =" + lRecordingTime);
                    Log.d(TAG, "Runnable() : else nNum =" + nNum);
                    // For example, if the shutter is lifted at 1500 ms with nNum at 46, the next
                    // tick stores key 1600 with value 46.
                    mMap.put(lRecordingTime + TIMER_STEP, nNum);
                    isRunnableRunning = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * This maps each segment's end time (plus one step), and after a delete the restored time
     * plus one step, to the frame counter at that moment. delete() uses it to find where a
     * removed segment's frames begin.
     */
    private Map<Float, Long> mMap = new HashMap<Float, Long>();

    /**
     * This stops capture, restores the idle shutter icon, recomputes the frame rate from the
     * frames and time so far, and asks the handler to refresh the cost-time label.
     */
    class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_RECORD);
            Log.d(TAG, "btnRecord onClick");
            Utils.isExist(Constants.RAW_FRAMES_DIRECTORY);
            if (bCapture) {
                bCapture = false;
                btnRecord.setImageDrawable(getResources().getDrawable(R.drawable.record));
                Log.d(TAG, "saveConbinedData");
                // For example, nNum 46 over 1500 ms gives about 30.7 frames per second.
                fTargetVideoFrameRate = nNum * 1000 / lRecordingTime;
                mHandler.obtainMessage(MSG_SHOW_COST_TIME).sendToTarget();
            }
        }
    }

    private class ReviewButtonListener implements View.OnClickListener {
        /**
         * Any running capture is stopped first. The frames are renamed, and the preview is started
         * only when at least one frame file was found.
         */
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_REVIEW);
            Log.d(TAG, "btnReview onClick");
            if (bCapture) {
                btnRecordListener.onClick(btnRecord);
            }

            reNamePic();

            if (lstFile.size() <= 0) {
                mHandler.sendEmptyMessage(MSG_NO_PICTURE);
            } else {
                // The rate is computed again here because nNum and lRecordingTime may have changed
                // through deletes since the last release.
                fTargetVideoFrameRate = nNum * 1000 / lRecordingTime;

                fCostTime = SystemClock.uptimeMillis();

                // The output path is the flash-back directory plus a name built from the current
                // time.
                String tempPath = strFFMEPG_OutputPath + Utils.createName(FlashBackActivity.this, System.currentTimeMillis());
                Intent mIntent = new Intent(FlashBackActivity.this, PreviewActivity.class);
                mIntent.putExtra("PicPath", strFFMEPG_PicPath);
                mIntent.putExtra("OutPath", tempPath);
                startActivity(mIntent);

                // The take's time and bar are reset once the preview is launched. The frame files
                // and nNum are left in place.
                lRecordingTime = 0;
                mCbProgressBar.reset();
            }
        }
    }

    private class SwitchCameraListener implements View.OnClickListener {
        /**
         * Capture is stopped and any pending focus is cancelled. The loop then finds the first
         * camera facing the other way, releases the current one and opens that camera.
         */
        @Override
        public void onClick(View v) {
            Log.d(TAG, "SwitchCameraListener() : cameraPosition = " + cameraPosition);
            if (bCapture) {
                btnRecordListener.onClick(btnRecord);
            }
            cancelAutoFocus();
            if (mFocusGroup != null) {
                mFocusGroup.clearFocus();
            }
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, cameraInfo); // get camerainfo
                if (cameraPosition == 1) {
                    // This event is logged on every loop pass until a match is found. With a back
                    // camera at index 0 and a front camera at index 1, switching from back logs it
                    // twice.
                    MobclickAgent.onEvent(mContext, Constants.ACTION_SWITCH_CAMERA, Constants.BACK_CAMERA);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // The callback is cleared and the current camera released before the next
                        // one is opened, so the two are never open at the same time.
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        try {
                            camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(previewHolder);
                            camera.setPreviewCallback(previewCallback);
                            mFocusGroup.setPreviewMode(FocusGroup.PreviewMode.PM_CONTINUOUS_PICTURE);
                            surfaceChangeRetCameraParameters();
                            camera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // cameraPosition changes only after the new camera is set up. save() reads
                        // it to decide whether frames are re-encoded.
                        cameraPosition = 0;
                        break;
                    }
                    Log.d(TAG, "SwitchCameraListener() if else: cameraPosition = " + cameraPosition);
                } else {
                    MobclickAgent.onEvent(mContext, Constants.ACTION_SWITCH_CAMERA, Constants.FRONT_CAMERA);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                        camera = Camera.open(i);
                        try {
                            camera.setDisplayOrientation(90);
                            camera.setPreviewDisplay(previewHolder);
                            camera.setPreviewCallback(previewCallback);
                            mFocusGroup.setPreviewMode(FocusGroup.PreviewMode.PM_CONTINUOUS_PICTURE);
                            surfaceChangeRetCameraParameters();
                            camera.startPreview();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        cameraPosition = 1;
                        break;
                    }
                    Log.d(TAG, "SwitchCameraListener() else else: cameraPosition = " + cameraPosition);
                }
            }
            // The newly opened camera is not set to torch here, so the icon is put back to off.
            btnFlashLed.setImageResource(R.drawable.record_camera_flash_led_off_normal_press);
        }
    }

    /**
     * The test is for a point strictly inside any registered button's on-screen rectangle. For
     * example, a button at (100, 200) sized 50x50 matches x from 101 to 149 and y from 201 to 249.
     */
    public boolean checkView(int x, int y) {
        for (View view : mListView) {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            if ((x > location[0]) && (y > location[1])) {
                if ((x < (location[0] + view.getWidth()) && (y < (location[1] + view.getHeight())))) {
                    return true;
                }
            }
        }
        return false;
    }

    private class MyOrientationEventListener extends OrientationEventListener {
        @SuppressLint("NewApi")
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Util.roundOrientation gets the previous value as well as the raw reading. The result
            // is shared through Constants.mOrientation and rotates every control button.
            mOrientation = Util.roundOrientation(orientation, mOrientation);
            Constants.mOrientation = mOrientation;
            Log.i(TAG, "MyOrientationEventListener mOrientation = " + mOrientation);

            btnSwitchStudio.setOrientation(mOrientation, true);
            btnReview.setOrientation(mOrientation, true);
            btnRecord.setOrientation(mOrientation, true);
            btnSwitchCamera.setOrientation(mOrientation, true);
            btnRecordDel.setOrientation(mOrientation, true);
            btnFlashLed.setOrientation(mOrientation, true);
            btnRecordClear.setOrientation(mOrientation, true);
        }
    }

    /**
     * This opens MagicClassActivity. The studio button that triggers it is hidden whenever more
     * than 200 ms has been recorded.
     */
    private class MagicClassRoomListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "MagicClassRoomListener onclick");
            MobclickAgent.onEvent(mContext, Constants.ACTION_CLICK_MAGIC_ROOM);
            startActivity(new Intent(FlashBackActivity.this, MagicClassActivity.class));
        }
    }

    class RecordDelButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            Log.d(TAG, "RecordDelButtonListener ： onClick");

            // The bar performs its step back first. The recorded time is then read back from the
            // bar's new position, so the timer continues from there.
            mCbProgressBar.backStepFinished();
            lRecordingTime = mCbProgressBar.getPercent();
        }
    }

    class ButtonOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "ButtonOnTouchListener onTouch() : ACTION_DOWN");
                // A new segment cannot start until the previous segment's final tick has run. That
                // tick is what stores the segment's entry in mMap.
                if (!isRunnableRunning && !bCapture) {
                    bCapture = true;
                    btnRecord.setImageDrawable(getResources().getDrawable(R.drawable.record_on));
                    // The first tick comes one TIMER_STEP after the press, so each segment's time
                    // grows in 100 ms steps from there.
                    handlerTimer.postDelayed(runnable, TIMER_STEP);
                    btnSwitchCamera.setVisibility(View.INVISIBLE);
                    btnFlashLed.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ButtonOnTouchListener onTouch() : ACTION_UP");
                if (bCapture) {
                    bCapture = false;
                    btnRecord.setImageDrawable(getResources().getDrawable(R.drawable.record));
                    Log.d(TAG, "saveConbinedData");
                    fTargetVideoFrameRate = nNum * 1000 / lRecordingTime;
                    mHandler.obtainMessage(MSG_SHOW_COST_TIME).sendToTarget();
                    mCbProgressBar.setTag(true);
                    btnSwitchCamera.setVisibility(View.VISIBLE);
                    btnFlashLed.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
            }

            // Every touch is consumed, which keeps the shutter from also receiving click handling.
            return true;
        }
    }

    class RecordClearButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing is deleted here. positive() does the clearing once the dialog is confirmed.
            myDialog.show();
        }

    }

    @Override
    public void delete(float percent) {
        Log.d(TAG, "OnDeleteCallBackListener : delete  percent = " + percent);
        long nPicDelStartPos = 0;

        Long nPicStartPos = mMap.get(percent);
        Log.d(TAG, "OnDeleteCallBackListener : delete  map.value = " + nPicStartPos);

        // A zero percent wipes every frame and the whole map, then restores the idle buttons. The
        // map lookup above ran before the map was cleared.
        if (percent == 0f) {
            /* delete all folder */
            Utils.rangeFromDeleteFile(Constants.RAW_FRAMES_DIRECTORY, 0L, nNum);
            nNum = 0;
            mMap.clear(); // clear mMap
            btnRecordDel.setVisibility(View.INVISIBLE);
            btnReview.setVisibility(View.INVISIBLE);
            btnSwitchStudio.setVisibility(View.VISIBLE);
            btnRecordClear.setVisibility(View.GONE);
        }

        // With no stored counter for this position, nothing further is removed and nNum is
        // unchanged.
        if (nPicStartPos == null) {
            Log.d(TAG, "OnDeleteCallBackListener : delete nPicDelStartPos == null && return");
            return;
        } else {
            nPicDelStartPos = nPicStartPos;
        }

        Utils.rangeFromDeleteFile(Constants.RAW_FRAMES_DIRECTORY, nPicDelStartPos, nNum);
        // For example, with a stored value of 46 and nNum at 90, the range from 46 to 90 is
        // removed and the next frame is numbered 46.
        nNum = nPicDelStartPos;
        // The bar's next mark is drawn at the next segment's first tick.
        mMap.put(percent + TIMER_STEP, nNum);
        // The review button shows once at least 200 ms remains after the delete.
        if (percent >= 200) {
            btnReview.setVisibility(View.VISIBLE);
        } else {
            btnReview.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The mode is read once, then both checks run. From off, the first check sets torch and the
     * second is skipped. From torch, only the second check runs and sets off. From any other mode,
     * both run and the light ends off.
     */
    public void trunLightOnAndOff() {
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (null == flashModes) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                btnFlashLed.setImageResource(R.drawable.record_camera_flash_led_off_open_press);
            } else {
                Log.e(TAG, "FLASH_MODE_TORCH not supported");
            }
        }
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                btnFlashLed.setImageResource(R.drawable.record_camera_flash_led_off_normal_press);
            } else {
                Log.e(TAG, "FLASH_MODE_OFF not supported");
            }
        }

    }

    class FlahsLedButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            trunLightOnAndOff();
        }
    }

    @Override
    public void positive(View v) {
        Log.d("jsmith", "positive(): clear all file");
        myDialog.dismiss();
        btnSwitchStudio.setVisibility(View.VISIBLE);
        btnRecordDel.setVisibility(View.INVISIBLE);
        btnReview.setVisibility(View.INVISIBLE);
        btnRecordClear.setVisibility(View.GONE);
        retLoacalDate();
        // This resets recorded time and progress, then deletes every raw frame and restarts the
        // frame counter.
        File file = new File(Constants.RAW_FRAMES_DIRECTORY);
        Utils.RecursionDeleteFile(file);
        nNum = 0;
        mMap.clear();
    }

    @Override
    public void negative(View v) {
        myDialog.dismiss();

    }

    /* --------------AutoFocus-------------- */
    private final class AutoFocusCallB implements Camera.AutoFocusCallback {
        /**
         * The focus result goes to the focus group only when the camera reports itself, which lets
         * the overlay show whether focusing succeeded.
         */
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (null != camera)
                mFocusGroup.onAutoFocus(success);
        }

    }

    /**
     * This callback is registered only while the focus group's mode is continuous picture. It
     * forwards movement so the overlay can follow the camera's own refocusing.
     */
    private final class AutoFocusModeCallBack implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            Log.d(TAG, "onAutoFocusMoving : jsmith : moving = " + moving);
            if (onPause && mFocusGroup != null) {
                mFocusGroup.onAutoFocusMoving(moving);
            }
        }
    }
    
    /**
     * These parameters are cached from surfaceChangeRetCameraParameters and are changed in place
     * by the flash and focus code before each setParameters call.
     */
    private Camera.Parameters parameters;
    /**
     * The flag is true once a preview frame has arrived and false again from onPause, which gates
     * focus-movement events.
     */
    private boolean onPause = false;
    /**
     * This is true while a timer tick is still pending, and the shutter press checks it before
     * starting a new segment.
     */
    private boolean isRunnableRunning = false;
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private final AutoFocusCallB mAutoFocusCallB = new AutoFocusCallB();
    private FocusGroup mFocusGroup = null;
    public Handler handler = new Handler();
    private AutoFocusModeCallBack mAutoFocusModeCallBack = new AutoFocusModeCallBack();

    @Override
    public void cancelAutoFocus() {
        Log.d(TAG, "cancelAutoFocus : jsmith cancelAutoFocus()");
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void autoFocus() {
        Log.d(TAG, "cancelAutoFocus : jsmith cancelAutoFocus()");
        if (camera != null) {
            camera.autoFocus(mAutoFocusCallB);
        }
    }

    @Override
    public void setFocusParametersOnly() {
        Log.d(TAG, "setFocusParametersOnly : jsmith >>>>");
        if (camera == null) {
            Log.d(TAG, "setFocusParametersOnly : jsmith camera == null && return");
            return;
        }
        if (parameters == null) {
            Log.d(TAG, "setFocusParametersOnly jsmith parameters init fail");
            return;
        }

        if (mFocusGroup != null) {
            parameters.setFocusAreas(mFocusGroup.getFocusArea());
            parameters.setMeteringAreas(mFocusGroup.getMeteringArea());
            String mMode = mFocusGroup.getFocusMode();
            // When the focus group has no mode, the camera's current mode is kept, so setFocusMode
            // does not receive null.
            if (mMode == null) {
                mMode = parameters.getFocusMode();
            }
            parameters.setFocusMode(mMode);
            camera.setParameters(parameters);
            Log.d(TAG, "setFocusParametersOnly : mFocusGroup.getFocusArea() =" + mFocusGroup.getFocusArea());
            Log.d(TAG, "setFocusParametersOnly : mFocusGroup.getMeteringArea() ="
                    + mFocusGroup.getMeteringArea());
            Log.d(TAG, "setFocusParametersOnly : mFocusGroup.getFocusMode() =" + mFocusGroup.getFocusMode());

        }
        updateAutoMoveFocusCallBack();
    }

    /**
     * The focus-movement callback is registered only in continuous-picture mode and removed in
     * every other mode, so events arrive only when the camera moves its focus on its own.
     */
    private void updateAutoMoveFocusCallBack() {
        if (camera == null) {
            Log.d(TAG, "updateAutoMoveFocusCallBack : jsmith camera == null && return");
            return;
        }
        if (mFocusGroup == null) {
            Log.d(TAG, "updateAutoMoveFocusCallBack : jsmith mFocusGroup == null && return");
            return;
        }
        boolean isFocusModeContinuous = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(
                mFocusGroup.getFocusMode());
        if (isFocusModeContinuous) {
            Log.d(TAG, "updateAutoMoveFocusCallBack : jsmith Parameters.FOCUS_MODE_CONTINUOUS_PICTURE");
            camera.setAutoFocusMoveCallback(mAutoFocusModeCallBack);
        } else {
            Log.d(TAG, "updateAutoMoveFocusCallBack : jsmith Parameters.FOCUS_MODE_AUTO");
            camera.setAutoFocusMoveCallback(null);
        }
    }

    /**
     * These hold the touch-down position that later moves and the release are compared with.
     */
    private int downX1 = 1, downY2 = 1;
    private boolean isMove = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        // Touches on the control buttons are not used for focusing
        if (checkView(x, y)) {
            return true;
        }

        if (camera != null) {
            if (mFocusGroup != null) {
                // The focus group receives the cached parameters on every touch, so it works from
                // the same object that setFocusParametersOnly later applies.
                mFocusGroup.handOverParameters(parameters);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isMove = false;
            downX1 = (int) event.getX();
            downY2 = (int) event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, a move from (100, 100) to (140, 105) exceeds 30 on x, so the gesture
            // counts as a drag.
            if ((Math.abs((int) event.getX() - downX1) > 30) || (Math.abs(downY2 - (int) event.getY()) > 30)) {
                isMove = true;
                return isMove;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((Math.abs((int) event.getX() - downX1) <= 30) && (Math.abs(downY2 - (int) event.getY())) <= 30) {
                // A tap focuses only when this touch was not dragged.
                if (isMove) {
                    isMove = false;
                } else {
                    // The focus group's return value becomes this touch's result.
                    return mFocusGroup.onSingeTapUp((int) event.getX(), (int) event.getY());
                }
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            Intent intent = new Intent(FlashBackActivity.this, CameraAboutActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        RelativeLayout mRooyLayout = (RelativeLayout) findViewById(R.id.rootlayout);
        CameraAboutView aboutView = (CameraAboutView) mRooyLayout.findViewById(R.id.root_camera_about_id);
        // When the about view is showing, back closes it and the activity stays open.
        if (aboutView != null && aboutView.isAboutVisible()) {
            aboutView.exitAbout();
            return;
        }
        super.onBackPressed();
    }

}
