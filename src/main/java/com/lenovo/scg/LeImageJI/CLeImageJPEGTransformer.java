/*
 * Transforms or crops JPEG data in native code and returns the resulting bytes.
 * TransformJpegToJpeg logs its inputs, maps the eTransformType to an int and passes it with
 * m_handleC, the handle inherited from ICreateDestroyInNative. CropJpeg forwards its crop
 * rectangle unchanged.
 */
package com.lenovo.scg.LeImageJI;

import android.util.Log;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class CLeImageJPEGTransformer extends ICreateDestroyInNative
{
	// Transform Type
	public static enum eTransformType {
		TRANS_NONE,
		TRANS_FLIP_H,		// horizontal flip
		TRANS_FLIP_V,		// vertical flip
		TRANS_TRANSPOSE,		// transpose across UL-to-LR axis
		TRANS_TRANSVERSE,		// transpose across UR-to-LL axis
		TRANS_ROT_90,			// 90-degree clockwise rotation
		TRANS_ROT_180,		// 180-degree rotation
		TRANS_ROT_270,		// 270-degree clockwise (or 90 ccw)
	}
	
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private static String TAG = "CLeImageTransformer";

	
	/**
	 * Maps each constant to its declaration position, 0 to 7; for example, TRANS_ROT_90 gives 5
	 * and TRANS_ROT_270 gives 7. A null transform throws NullPointerException at the switch.
	 */
	private static int ConvertTransformTypeToInt(eTransformType transform)
	{
		int value = 0;

		switch(transform){
			case TRANS_NONE:
				value = 0;
				break;
			case TRANS_FLIP_H:
				value = 1;
				break;
			case TRANS_FLIP_V:
				value = 2;
				break;
			case TRANS_TRANSPOSE:
				value = 3;
				break;
			case TRANS_TRANSVERSE :
				value = 4;
				break;
			case TRANS_ROT_90:
				value = 5;
				break;
			case TRANS_ROT_180:
				value = 6;
				break;
			case TRANS_ROT_270:
				value = 7;
				break;
		}
		return value;
	}

	public byte[] TransformJpegToJpeg(byte[] src, int w, int h, int inSize, eTransformType transform){
		// Because src[0] is read here, src must be non-null and hold at least one byte, or this
		// throws before any native call.
		Log.d(TAG, "src0 = " + src[0]);
		Log.d(TAG, "inSize = " + inSize);
		Log.d(TAG, "height = " + h);
		Log.d(TAG, "width = " + w);
		Log.d(TAG, "m_handleC = " + m_handleC);
		return TransformJpegToJpegC(m_handleC, src, w, h, inSize, ConvertTransformTypeToInt(transform));
	}
	public byte[] CropJpeg(byte[] src, int w, int h, int top, int left, int cropWidth, int cropHeight)
	{
		return CropJpegC(m_handleC, src, w, h, top, left, cropWidth, cropHeight);
	}

	@Override
	protected native long ConstructC();
	@Override
	protected native void DestructC(long handle);
	private native byte[] TransformJpegToJpegC(long handle, byte[] src, int w, int h, int inSize, int transform);
	private native byte[] CropJpegC(long handle, byte[] src, int w, int h, int top, int left, int cropWidth, int cropHeight);
}
