/*
 * Java side of a native video engine, with one shared instance created lazily by getInstance. The
 * constructor chooses a looper for EventHandler and passes a weak reference to itself to native
 * init. Native code later calls postEventFromNative, which resolves that reference and queues a
 * Message. EventHandler hands each Message to the current listener on the looper's thread.
 * ffmpegRun and cancelCmd forward to the native command calls.
 */
package com.sc.videoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class VideoEngine {
    private static final String TAG = "VideoEngine";

public static final int SC_VIDEO_ENGINE_MSG_START = 0;
public static final int SC_VIDEO_ENGINE_MSG_DONE = 1;
public static final int SC_VIDEO_ENGINE_MSG_UPATE_PROGRESS = 2;

    public interface OnVideoEngineMsgListener {
        public void OnVideoEngineMsg(VideoEngine mp, int msg1, int msg2, int stateType);
    }

    private static VideoEngine sVideoEngine = null;

    private int mNativeContext;
    private EventHandler mEventHandler;
    private OnVideoEngineMsgListener mOnVideoEngineMsgListener;
    private String mWorkingPath;
    private Context mContext;

    static {
        // The static block loads these libraries on first use of the class, before any native
        // method here can run.
        System.loadLibrary("sccodec");

        System.loadLibrary("scvideoengine");
    }

    private native int init(Object weak_this);

    public int ffmpegRun(String args[]){
    	Log.d(TAG, "ffmpegRun");
    	return ffmpeg(args);
    }
    private native int ffmpeg(String args[]);

    public int cancelCmd(){
        Log.d(TAG, "cancelCmd");
        return cancel();
    }

    private native int cancel();

    protected VideoEngine(Context context) {
        mContext = context;
        if (mContext != null) {
            mWorkingPath = mContext.getFilesDir().getAbsolutePath();
        }
        // Events are delivered on the constructing thread's looper if it has one, else on the main
        // looper; with neither, events from native are dropped.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // The weak reference does not keep this engine reachable from native code.
        init(new WeakReference<>(this));
    }

    @Override
    public void finalize() {
        // Clearing the shared instance makes the next getInstance call build a new engine.
        sVideoEngine = null;
    }

    /**
     * The context is used only on first creation; later calls return the existing engine and
     * ignore the given context.
     */
    public static VideoEngine getInstance(Context context) {
        if (sVideoEngine == null) {
            sVideoEngine = new VideoEngine(context);
            Log.e(TAG, "mVideoEngine went away with unhandler events !");
        }

        return sVideoEngine;
    }

    public void setOnVideoEngineMsgListener(OnVideoEngineMsgListener listener) {
        mOnVideoEngineMsgListener = listener;
    }

    public static void postEventFromNative(Object videoengine_ref,
            int msg1, int msg2, int stateType, int reserved,
            String strValue) {
        Log.d(TAG, "postEventFromNative what: " + msg1 + ", arg1:" + msg2 + ", arg2:" + stateType);

        // The listener is read when each message is handled, so a listener set after posting still
        // receives it.
        VideoEngine mp = (VideoEngine) ((WeakReference) videoengine_ref).get();
        if (null != mp && mp.mEventHandler != null) {
            // A non-blank strValue becomes the payload; null, "" or "  " fall back to reserved
            // boxed as an Integer.
            Object obj = (strValue != null && strValue.trim().length() != 0) ? strValue : new Integer(reserved);
            Message m = mp.mEventHandler.obtainMessage(msg1, msg2, stateType, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    public static void dataCallback(Object videoengine_ref, int msg1, byte[] value, int arg1, int arg2) {
        Log.d(TAG, "len- " + msg1 + ", arg1 -" + arg1 + ", arg2 -" + arg2);
        // This resolves the engine like postEventFromNative but forwards nothing, and the byte
        // payload is not used.
        VideoEngine mp = (VideoEngine) ((WeakReference) videoengine_ref).get();
        if (mp == null || mp.mEventHandler == null)
            return;

        return;
    }

    private static class EventHandler extends Handler {
        private VideoEngine mVideoEngine;

        public EventHandler(VideoEngine videoEngine, Looper looper) {
            super(looper);
            mVideoEngine = videoEngine;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage msg.what: " + msg.what);
            // The listener gets what as msg1, arg1 as msg2 and arg2 as stateType; the payload in
            // obj is not passed on.
            int msg1 = msg.arg1;
            int msg2 = msg.arg2;
            OnVideoEngineMsgListener listener = mVideoEngine.mOnVideoEngineMsgListener;
            if (listener != null) {
                listener.OnVideoEngineMsg(mVideoEngine, msg.what, msg1, msg2);
            }
        }
    }
}
