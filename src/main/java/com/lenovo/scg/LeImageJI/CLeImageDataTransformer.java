/*
 * Mirrors a raw image buffer in native code. MirrorYUVDataBuffer turns the flip enum into an int
 * and passes it to LeMirrorBufferC along with the buffer, its size, its format code and m_handleC,
 * the handle inherited from ICreateDestroyInNative. It returns the array that call produces.
 */
package com.lenovo.scg.LeImageJI;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class CLeImageDataTransformer extends ICreateDestroyInNative
{
	// Target image pixel data transform type
	public static enum eTransformImgDataType {
		TRANS_NONE,
		TRANS_FLIP_H,		// horizontal flip
		TRANS_FLIP_V,		// vertical flip
	}
	
	static {
		// These libraries load when the class is first initialized, before any native method here
		// can run.
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private static String TAG = "CLeImageTransformer";
	
	
	private static int ConvertTransformTypeToInt(eTransformImgDataType transform)
	{
		int value = 0;
		// A null transform throws NullPointerException at this switch.
		switch(transform)
		{
		case TRANS_NONE:
			value = 0;
			break;
		case TRANS_FLIP_H:
			value = 0;
			break;
		case TRANS_FLIP_V:
			value = 1;
			break;
		default:
			value = 0;
			break;
		}
		return value;
	}

	public byte[] MirrorYUVDataBuffer(byte[] src, int w, int h, int type, eTransformImgDataType transform)
	{
		return LeMirrorBufferC(m_handleC, src, w, h, type, ConvertTransformTypeToInt(transform));
	}

	@Override
	protected native long ConstructC();
	@Override
	protected native void DestructC(long handle);
	private native byte[] LeMirrorBufferC(long handle, byte[] src, int w, int h, int type, int transform);
	
}
