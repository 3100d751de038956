/*
 * Decodes encoded image bytes, using native code for JPEG and BitmapFactory for other formats.
 * Each instance method passes m_handleC, the handle inherited from ICreateDestroyInNative, to its
 * native counterpart; IsJpegBuffer is static and needs no handle. The bitmap decoders first get a
 * header from native code that gives the output width and height. They then allocate an ARGB_8888
 * bitmap of that size and have native code fill it. RotateAsExif passes an on/off switch to the
 * native instance.
 */
package com.lenovo.scg.LeImageJI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class CLeImageDecoder extends ICreateDestroyInNative
{
	
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private static String TAG = "CLeImageDecoder";
	
	public static boolean IsJpegBuffer(byte[] data){
		return IsJpegBufferC(data);
	}
	public CLeImageHead DecodeBufferHead(byte[] data){
		return DecodeBufferHeadC(m_handleC, data);
	}
	public CLeImageHead DecodeBufferRotateAsExifHead(byte[] data){
		return DecodeBufferRotateAsExifHeadC(m_handleC, data);
	}
	/**
	 * For JPEG input the bitmap is sized from the native header and filled natively. A failed fill
	 * is logged and gives null, as a failed BitmapFactory decode does.
	 */
	public Bitmap DecodeImage(byte[] data){
		Bitmap bmp = null;
		if(IsJpegBufferC(data)){
			CLeImageHead cLeImageHead = DecodeBufferHeadC(m_handleC, data);
			// Bitmap.createBitmap throws IllegalArgumentException if the header gives a width or
			// height of zero or less.
			bmp = Bitmap.createBitmap(cLeImageHead.w, cLeImageHead.h, Bitmap.Config.ARGB_8888);
			if(!DecodeImageBufferC(m_handleC, data, bmp)){
				Log.e(TAG, "DecodeImageBufferC error!");
				bmp = null;
			}
		}else{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeByteArray returns null when the bytes cannot be decoded.
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length,opts);
		}
		return bmp;
	}
	public byte[] DecodeImageByte(byte[] data){
		// Non-JPEG input is handed back unchanged
		byte[] bytes = data;
		if(IsJpegBufferC(data)){
			bytes = DecodeImageBufferByteC(m_handleC, data);
		}else{
			Log.e(TAG, "not jpeg buffer !");
		}
		return bytes;
	}
	/**
	 * This overload of DecodeImage writes into the caller's dst array and returns the native int
	 * result instead of a Bitmap.
	 */
	public int DecodeImage(byte[] src, int w , int h , int outType, byte[] dst){
		return DecodeImageBufferScaleC(m_handleC, src, w , h , outType, dst);
	}
	public CLeImageHead GetDecodeScaleDownHead(byte[] data){
		return GetDecodeScaleDownHeadC(m_handleC, data);
	}
	public Bitmap DecodeImageScaleDown(byte[] data){
		CLeImageHead cHead = GetDecodeScaleDownHead(data);
		// The bitmap is sized from the scale-down header, so it matches the dimensions that
		// DecodeImageScaleDownC fills.
		Bitmap bmp = Bitmap.createBitmap(cHead.w, cHead.h, Bitmap.Config.ARGB_8888);
		DecodeImageScaleDownC(m_handleC, data, bmp);
		return bmp;
	}
	public void RotateAsExif(boolean enable){
		RotateAsExifC(m_handleC,enable);
	}
	@Override
	protected native long ConstructC();
	@Override
	protected native void DestructC(long handle);
	private static native boolean IsJpegBufferC(byte[] data);
	private native CLeImageHead DecodeBufferHeadC(long handle, byte[] data);
	private native CLeImageHead DecodeBufferRotateAsExifHeadC(long handle, byte[] data);
	private native boolean DecodeImageBufferC(long handle, byte[] data, Bitmap bmp);
	private native byte[] DecodeImageBufferByteC(long handle, byte[] data);
	private native int DecodeImageBufferScaleC(long handle,byte[] src,
			int w, int h, int outType, byte[] dst);
	private native CLeImageHead GetDecodeScaleDownHeadC(long handle, byte[] data);
	private native boolean DecodeImageScaleDownC(long handle, byte[] data, Bitmap bmp);
	private native void RotateAsExifC(long native_object, boolean enable);
}
