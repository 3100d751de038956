/*
 * Rotates a YUV buffer by 90 or 270 degrees in native code, writing into a caller-supplied array
 * and reporting success as a boolean.
 */
package com.lenovo.scg.LeImageJI;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class CLeImageTransformer extends ICreateDestroyInNative
{
	public static enum eTransformerType
	{
		ROTATE_90,
		ROTATE_270,
	}
	
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private static String TAG = "CLeImageTransformer";
	
	/**
	 * ROTATE_90 gives 90 and ROTATE_270 gives 270; a null type throws NullPointerException at the
	 * switch.
	 */
	private static int ConvertTransformTypeToInt(eTransformerType type)
	{
		int value = 90;
		switch (type)
		{
		case ROTATE_90:
			value = 90;
			break;
		case ROTATE_270:
			value = 270;
			break;
		}
		return value;
	}

	public boolean RotateYUVBuffer(byte[] src, int w, int h, eTransformerType type, byte[] out)
	{
		// A null out returns false without calling native code.
		if(out == null)
		{
			return false;
		}

		byte[] dst = out;
		return RotateBufferC(m_handleC, src, w, h, ConvertTransformTypeToInt(type), dst);
	}

	@Override
	protected native long ConstructC();
	@Override
	protected native void DestructC(long handle);
	private native boolean RotateBufferC(long handle, byte[] src, int w, int h, int angle, byte[] dst);

}
