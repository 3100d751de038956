package com.sc.videoengine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the encoder's argument list step by step; processToOutput() runs it through the shared
 * VideoEngine, so cancelCmd() stops it and its messages reach the engine's listener.
 */
public class Processor {
	private static final String TAG = "Processor";
	private static final String DEFAULT_BIT_RATE = "8000k";

	private final String mEncoderPath;
	private final List<String> mArgs = new ArrayList<String>();

	public Processor(String encoderPath) {
		mEncoderPath = encoderPath;
	}

	public Processor newCommand() {
		mArgs.clear();
		mArgs.add(mEncoderPath);
		return this;
	}

	private Processor add(String... args) {
		Collections.addAll(mArgs, args);
		return this;
	}

	/**
	 * Before an input, this is the rate its frames are read at.
	 */
	public Processor setFrameRate(float frameRate) {
		return add("-r", String.valueOf(frameRate));
	}

	/**
	 * A printf-style pattern such as ".../%03d.jpg" for a numbered list of images.
	 */
	public Processor setIntputFilePathForIMGList(String pattern) {
		return add("-f", "image2", "-i", pattern);
	}

	public Processor setInputFileForVideo(String path) {
		return add("-i", path);
	}

	public Processor setBitRate(String bitRate) {
		return add("-b:v", bitRate);
	}

	public Processor setBitRate() {
		return setBitRate(DEFAULT_BIT_RATE);
	}

	public Processor useMpeg4() {
		return add("-vcodec", "mpeg4");
	}

	public Processor setResolution(String resolution) {
		return add("-s", resolution);
	}

	/**
	 * Overlays the image with its top left corner at (x, y) of the video.
	 */
	public Processor setWaterPathAndCoordinate(String imagePath, float x, float y) {
		return add("-vf", "movie=" + imagePath + " [wm]; [in][wm] overlay=" + (int) x + ":" + (int) y + " [out]");
	}

	public Processor setAudioCopy() {
		return add("-acodec", "copy");
	}

	public Processor setStrict() {
		return add("-strict", "experimental");
	}

	public Processor coverOriginalFile() {
		return add("-y");
	}

	public Processor setOutPutFilePath(String path) {
		return add(path);
	}

	/**
	 * Runs the command and returns the encoder's exit status, 0 on success.
	 */
	public int processToOutput() {
		Log.d(TAG, "processToOutput : " + mArgs);
		return VideoEngine.getInstance(null).ffmpegRun(mArgs.toArray(new String[mArgs.size()]));
	}
}
