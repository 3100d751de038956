/*
 * Keeps a small queue of decoded JPEG frames read from the raw frames directory, fed from a list
 * of file names. initPhotoFromSdCardBuffer must run first: it builds the Universal Image Loader
 * objects, lists the jpg names and synchronously decodes up to five frames. Each
 * getPhotoFromSdCardBuffer call takes the oldest frame and starts a thread that decodes the next
 * name, so the queue refills one for one. resetDataFromSDCard lists the names again and refills,
 * and clearAll empties both lists. All callers share one lazily created instance.
 */
package com.melvabex.glsurface.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.melvabex.utils.Constants;
import com.melvabex.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataManager {

	private ArrayList<Bitmap> mPhotoFromSdCardBuffer = null;
	private ExecutorService mThreadPool = null;
	private ImageLoader mLoader = null;
	private DisplayImageOptions mOptions = null;
	private List<String> mAnalysisFileNameList = null;
	private Context mContext = null;

	private static DataManager mInstance;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized DataManager getInstance() {
		if (mInstance == null) {
			mInstance = new DataManager();
		}
		return mInstance;
	}

	public void initPhotoFromSdCardBuffer(Context appContext) {

		Log.d("ArMn", "initPhotoFromSdCardBuffer : mContext = " + appContext);
		Log.d("ArMn", "initPhotoFromSdCardBuffer : mLoader = " + mLoader);
		Log.d("ArMn", "initPhotoFromSdCardBuffer : mThreadPool = "
				+ mThreadPool);
		Log.d("ArMn", "initPhotoFromSdCardBuffer : mOptions = " + mOptions);
		Log.d("ArMn", "initPhotoFromSdCardBuffer : mPhotoFromSdCardBuffer = "
				+ mPhotoFromSdCardBuffer);
		Log.d("ArMn", "initPhotoFromSdCardBuffer : mPhotoFromSdCardBuffer = "
				+ mPhotoFromSdCardBuffer);
		// Each field below is created only while it is still null, so repeat calls keep the
		// existing loader, pool, options and lists.
		mContext = appContext;
		if (mLoader == null) {
			mLoader = ImageLoader.getInstance();
		}

		if (mThreadPool == null) {
			mThreadPool = Executors.newFixedThreadPool(5);
		}

		if (mOptions == null) {
			mOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false)// 不需要缓存
					.considerExifParams(true)// jpeg角度
					.bitmapConfig(Bitmap.Config.ARGB_8888)// 设置图片的解码类型
					.build();
		}

		if (mPhotoFromSdCardBuffer == null) {
			mPhotoFromSdCardBuffer = new ArrayList<Bitmap>();
		}

		if (mAnalysisFileNameList == null) {
			mAnalysisFileNameList = new ArrayList<String>();
		}
		// The global ImageLoader is configured and the first frames loaded only when
		// isFilePathExist returns true; otherwise the lists stay empty and
		// getPhotoFromSdCardBuffer returns null.
		if (isFilePathExist()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					appContext)
					.defaultDisplayImageOptions(defaultOptions)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
			firstFillBitmapToPhotoFromSdCardBuffer();
		}
	}

	private boolean isFilePathExist() {

		Log.d("ArMn", "isFilePathExist : mAnalysisFileNameList = "
				+ mAnalysisFileNameList);
		// Returns false without listing when Utils.isExistFile reports true for the raw frames
		// directory; otherwise the name list is handed to Utils.GetFiles with the jpg extension
		// and true is returned.
		boolean returnFlag = true;
		if (Utils.isExistFile(Constants.RAW_FRAMES_DIRECTORY)) {
			Log.d("ArMn", "request source file no exist so return");
			returnFlag = false;
		} else {
			Utils.GetFiles(Constants.RAW_FRAMES_DIRECTORY, "jpg", true,
					mAnalysisFileNameList);
			if (mAnalysisFileNameList != null) {
				Log.d("liemng", "isFilePathExist(): mAnalysisFileNameList.size() = " + mAnalysisFileNameList.size());
			}
		}
		return returnFlag;
	}

	/**
	 * This, the refills and resetDataFromSDCard() hold the instance's lock, so each refill takes
	 * its name and adds its frame in one step and frames come out in order.
	 */
	public synchronized Bitmap getPhotoFromSdCardBuffer() {

		Log.d("ArMn", "getPhotoFromSdCardBuffer : enter ... ");
		// The pool is created only by initPhotoFromSdCardBuffer, so that method must have run even
		// if the lists were later rebuilt by resetDataFromSDCard.
		if (mPhotoFromSdCardBuffer == null || mThreadPool == null) {
			throw new RuntimeException(
					"ArMn : getPhotoFromSdCardBuffer : mPhotoFromSdCardBuffer "
							+ "no init, if use this method that must be call"
							+ "  method initPhotoFromSdCardBuffer() first time");
		}

		Bitmap mBitmap = null;

		// An empty queue returns null and starts no refill.
		if (mPhotoFromSdCardBuffer.size() <= 0) {
			return mBitmap;
		}
		// 取出一张的同时在后台补充一张
		new Thread() {
			@Override
			public void run() {
				fillNewBitmapToBuffer();

			}
		}.start();
		// Example: after a first fill of five frames, each call removes index 0 and the refill
		// thread, which waits for this method to release the lock, appends one more. The queue
		// stays at five until the names run out, then shrinks by one per call.
		mBitmap = mPhotoFromSdCardBuffer.remove(0);

		return mBitmap;
	}

	public synchronized void resetDataFromSDCard() {

		Log.d("ArMn", "resetDataFromSDCard : enter ... ");
		if (mPhotoFromSdCardBuffer == null) {
			mPhotoFromSdCardBuffer = new ArrayList<Bitmap>();
		} else {
			mPhotoFromSdCardBuffer.clear();
		}

		if (mAnalysisFileNameList == null) {
			mAnalysisFileNameList = new ArrayList<String>();
		} else {
			mAnalysisFileNameList.clear();
		}

		// Both lists are cleared first so frames and names from the earlier listing are dropped;
		// the ImageLoader configuration is not rebuilt here.
		if (isFilePathExist()) {
			firstFillBitmapToPhotoFromSdCardBuffer();
		}
	}

	private synchronized void fillNewBitmapToBuffer() {
		if (mAnalysisFileNameList.size() > 0) {
			// Names are taken from the end of the list, so frames come out in the reverse of the
			// listed order.
			String mFileName = mAnalysisFileNameList.remove(mAnalysisFileNameList.size() - 1);
			Log.d("ArMn", "mPreBitmapStruct.filename = " + mFileName);
			mPhotoFromSdCardBuffer.add(mLoader.loadImageSync(
					Constants.FILE_PREFIX + mFileName, mOptions));
		}
	}

	private void firstFillBitmapToPhotoFromSdCardBuffer() {
		if (mAnalysisFileNameList != null) {
			Log.d("ArMn", "SDCard request mPath = file://" + Constants.RAW_FRAMES_DIRECTORY);
			// Loads at most five frames synchronously on the calling thread; with three names,
			// three frames are loaded and the loop returns early.
			int mPicNum = 5;

			for (int i = 0; i < mPicNum; i++) {
				if (mAnalysisFileNameList.size() <= 0) {
					Log.d("ArMn", "SDCard request PicNum < " + mPicNum);
					return;
				}
				String mFileName = mAnalysisFileNameList
						.remove(mAnalysisFileNameList.size() - 1);
				Log.d("ArMn",
						"firstFillBitmapToPhotoFromSdCardBuffer() : filepath = "
								+ "file://" + mFileName);
				mPhotoFromSdCardBuffer.add(mLoader.loadImageSync(
						Constants.FILE_PREFIX + mFileName, mOptions));
			}
		}
	}
	
	/**
	 * Not synchronized; leaves the loader, pool and options in place so a later reset can refill.
	 */
	public void clearAll(){
		if(mAnalysisFileNameList != null){
			mAnalysisFileNameList.clear();
		}
		if(mPhotoFromSdCardBuffer!= null){
			mPhotoFromSdCardBuffer.clear();
		}
	}

}
