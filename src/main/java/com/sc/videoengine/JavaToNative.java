/*
 * Builds and runs encoding commands through Processor, using the encoding library from the app's
 * native library directory. One turns an image list into an MPEG-4 video with a watermark; the
 * other overlays an image on an existing video and copies its audio. Both return the result code
 * of processToOutput.
 */
package com.sc.videoengine;

import android.content.Context;

import com.melvabex.flashback.FlashBackActivity;
import com.melvabex.utils.Constants;

public class JavaToNative {

	public static int combineVideoFromIMG(Context mContext, String mTxtImagePath, String outFilePath, boolean coor) {
		int y = 10;
		// Integer arithmetic: a preview height of 1000 puts the watermark at y = 800; otherwise it
		// sits at y = 10.
		if (coor) {
			y = Constants.PREVIEW_HEIGHT * 4 / 5;
		}
		int result_code = new Processor(getEncodingLibraryPath(mContext)).newCommand()
						.setFrameRate(FlashBackActivity.fTargetVideoFrameRate)
						.setIntputFilePathForIMGList(mTxtImagePath)
						.setBitRate("8000k")
						.useMpeg4()
						.setResolution(Constants.strTargetVideoRes)
						.setWaterPathAndCoordinate(Constants.FlASH_BACK_DIRECTORY + "qn.png", 10.0F, y)
						.setStrict()
						.coverOriginalFile()
						.setOutPutFilePath(outFilePath)
						.processToOutput();
		return result_code;
	}

	public static String getEncodingLibraryPath(Context context)
	{
		// Resolves to the libencoding.so packaged with this app.
		return context.getApplicationInfo().nativeLibraryDir + "/libencoding.so";
	}

	public static int combineVideoAndWater(Context mContext, String inputVideoPath, String inputIMGPath, String outputVideoPath,
			int xCoor, int yCoor) {
		// The caller supplies both watermark coordinates.
		return new Processor(getEncodingLibraryPath(mContext)).newCommand()
						.setInputFileForVideo(inputVideoPath)
						.setAudioCopy()
						.setBitRate()
						.setWaterPathAndCoordinate(inputIMGPath, xCoor, yCoor)
						.coverOriginalFile()
						.setOutPutFilePath(outputVideoPath)
						.processToOutput();
	}
}
