/*
 * Encodes pixel data to JPEG or PNG through native code, in one of three ways: returning the
 * encoded bytes, writing them to a named file, or encoding a Bitmap. Each method turns the
 * eEncodeType into a native code and forwards it, with m_handleC, the handle inherited from
 * ICreateDestroyInNative, to its native counterpart.
 */
package com.lenovo.scg.LeImageJI;

import android.graphics.Bitmap;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class CLeImageEncoder extends ICreateDestroyInNative
{
	// Image encode type
	public static enum eEncodeType
	{
		NotSupport,
		jpeg,
		png,
	}
	
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private static String TAG = "CLeImageEncoder";
	
	/**
	 * jpeg gives 1 and png gives 2. NotSupport matches no case and keeps -1, and a null type
	 * throws NullPointerException at the switch.
	 */
	private static int ConvertEncodeTypeToInt(eEncodeType type)
	{
		int value = -1;

		switch (type){
			case jpeg:
				value = 1;
				break;
			case png:
				value = 2;
				break;
		}

		return value;
	}

	public byte[] EncodeBuffer(byte[] src, int w, int h, int type, eEncodeType encode)
	{
		return EncodeBufferC(m_handleC, src, w, h, type, ConvertEncodeTypeToInt(encode));
	}

	public int EncodeFile(byte[] src, int w, int h, int type, String fileName, eEncodeType encode)
	{
		return EncodeFileC(m_handleC, src, w, h, type, fileName, ConvertEncodeTypeToInt(encode));
	}
	
	public byte[] EncodeBitmap(Bitmap bmp, int type, eEncodeType encode)
	{
		return EncodeBitmapC(m_handleC, bmp, type, ConvertEncodeTypeToInt(encode));
	}
	@Override
	protected native long ConstructC();
	@Override
	protected native void DestructC(long handle);
	private native byte[] EncodeBufferC(long handle, byte[] src, int w, int h, int type, int encode);
	private native int EncodeFileC(long handle, byte[] src, int w, int h, int type, String fileName, int encode);
	private native byte[] EncodeBitmapC(long handle, Bitmap bmp, int type, int encode);
}
