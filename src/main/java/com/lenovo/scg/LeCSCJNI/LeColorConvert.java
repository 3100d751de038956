/*
 * Wraps a native color-conversion engine behind one handle, m_handleC, which ConstructC creates
 * and DestructC releases. Each public method turns its ColorFormat arguments into ordinals and
 * forwards them, with that handle first, to a private native method, returning whatever the native
 * side returns. Whenever a Bitmap is the source or the target, the Bitmap side is described as
 * RGBA8888, ordinal 2. SetClipRect sets a clip rectangle on the same handle.
 */
package com.lenovo.scg.LeCSCJNI;

import android.graphics.Bitmap;

import com.lenovo.scg.LeJniHelper.ICreateDestroyInNative;

public class LeColorConvert
	 extends ICreateDestroyInNative
{

	

	/**
	 *  Cache one char buffer to scaled Bitmap convert
	 * lHandel: cache handel
	 * lBmpWidth,lBmpHeight: scaled Bitmap size
	 * opt :option
	 * outBitmap: output scaled Bitmap
	 */
	public void CharBufToScaledBitmapC(long lHandle, int lBmpWidth,int lBmpHeight ,  int opt,LeCSColorFormat.ColorFormat format, Bitmap outBitmap  )
	 {
		 
		// The caller's format is the source and the fixed RGBA8888 ordinal describes the output
		// Bitmap; in the native call m_handleC comes before the caller's lHandle.
		int temp1=format.ordinal();
		int temp2 = LeCSColorFormat.ColorFormat.LE_CLR_FMT_RGBA8888.ordinal();
		
		CharBufToScaledBitmapC(m_handleC,lHandle,lBmpWidth,lBmpHeight,opt,temp1,outBitmap,temp2);

	 }
		
	/**
	 * convert YUV to Bitmap
	 * @param inData
	 * @param colorFormat
	 * @param outBitmap
	 */
	public void ImageConvertToBitmap(byte[] inData,LeCSColorFormat.ColorFormat colorFormat,Bitmap outBitmap) {
		int temp1=colorFormat.ordinal();
		int temp2 = LeCSColorFormat.ColorFormat.LE_CLR_FMT_RGBA8888.ordinal();
		
		// No width or height is passed, so only inData, the two format ordinals and outBitmap
		// reach the native side.
		ColorConvertBitmapC(m_handleC,inData,temp1,outBitmap,temp2);
	}
	
	/**
	 * convert YUV to scaled Bitmap
	 */
	public void ImageConvertToScaleBitmap(byte[] inData,int lBmpWidth,int lBmpHeight,LeCSColorFormat.ColorFormat colorFormat,Bitmap outBitmap) {
		int temp1=colorFormat.ordinal();
		int temp2 = LeCSColorFormat.ColorFormat.LE_CLR_FMT_RGBA8888.ordinal();
		
		ColorConvertScaleBitmapC(m_handleC,inData,lBmpWidth,lBmpHeight,temp1,outBitmap,temp2);
	}
	
	/**
	 * convert Bitmap to YUV
	 */	
	public byte[]  ColorConvertBitmapToYUV(Bitmap inBitmap,LeCSColorFormat.ColorFormat colorFormat) {
		// The order is reversed from the Bitmap-output methods: RGBA8888 is the source and the
		// caller's format is the target.
		int temp1 = LeCSColorFormat.ColorFormat.LE_CLR_FMT_RGBA8888.ordinal();
		int temp2 = colorFormat.ordinal();
		return ColorConvertBitmapToYUVC(m_handleC,inBitmap,temp1,temp2);
	}
	
	/**
	 * convert YUV to color
	 */	
	public int[] ImageColorConvert(byte[] inData,LeCSColorFormat.ColorFormat inColorFormat, int width,int height,LeCSColorFormat.ColorFormat outColorFormat) {
		int temp1 = inColorFormat.ordinal();
		int temp2 = outColorFormat.ordinal();
		// CPU_littleEndian always yields true, so the native big2little flag is always true here.
		boolean b = LeCPUtype.CPUtype.CPU_littleEndian.GetValue();
		return ColorConvert( m_handleC,  inData,  temp1,  width, height,  temp2,b);
	}
	
	/**
	 * convert YUV to color
	 */	
	public byte[] ImageColorConvertByte(byte[] inData,LeCSColorFormat.ColorFormat inColorFormat, int width,int height,LeCSColorFormat.ColorFormat outColorFormat) {
		int temp1 = inColorFormat.ordinal();
		int temp2 = outColorFormat.ordinal();
		
		// Same inputs as ImageColorConvert, but it returns bytes and passes no byte-order flag.
		return ColorConvertByte( m_handleC,  inData,  temp1,  width, height,  temp2);
	}	
	
	
	/**
	 * convert YUV to color
	 */	
	public byte[] ImageColorConvertScaleByte(byte[] inData,LeCSColorFormat.ColorFormat inColorFormat, int width,int height,LeCSColorFormat.ColorFormat outColorFormat,int tWidth,int tHeight) {
		int temp1 = inColorFormat.ordinal();
		int temp2 = outColorFormat.ordinal();
		
		// width and height go with the input format; tWidth and tHeight follow the output format
		// as the scale target.
		return ColorConvertToScaleByte( m_handleC,  inData,  temp1,  width, height,  temp2,tWidth,tHeight);
	}		
	
	/**
	 * convert color format and scale, returning int pixels
	 */	
	public int[] ImageColorConvertScaleInt(byte[] inData,LeCSColorFormat.ColorFormat inColorFormat, int width,int height,LeCSColorFormat.ColorFormat outColorFormat,int tWidth,int tHeight) {
		int temp1 = inColorFormat.ordinal();
		int temp2 = outColorFormat.ordinal();
		
		return ColorConvertToScaleInt( m_handleC,  inData,  temp1,  width, height,  temp2,tWidth,tHeight);
	}
	
	
	/**
	 * convert color format and scale, returning a handle
	 */	
	public long ImageColorConvertScaleCharHandle(byte[] inData,LeCSColorFormat.ColorFormat inColorFormat, int width,int height,LeCSColorFormat.ColorFormat outColorFormat,int tWidth,int tHeight) {
		int temp1 = inColorFormat.ordinal();
		int temp2 = outColorFormat.ordinal();
		
		// Returns a native long rather than pixel data.
		return ColorConvertToScaleCharHandle( m_handleC,  inData,  temp1,  width, height,  temp2,tWidth,tHeight);
	}	
	
	/**
	 * 设置剪切拷贝矩形
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public int SetClipRect(int left, int top, int right, int bottom){
		// Returns the native int result unchanged.
		return SetClipRectC(m_handleC, left, top, right, bottom);
	}
	
	@Override
	protected long ConstructC() {
		// The handle is stored in the inherited m_handleC, which every wrapper passes first, and
		// is also returned.
		m_handleC = ColorConvertConStruct();
		return m_handleC;
	}

	@Override
	protected void DestructC( long handleC ) {
		// Releases the handle held in m_handleC, not the handleC argument, then sets the field to
		// 0.
		ColorConvertDestruct( m_handleC );
		m_handleC = 0;
	}
	
	private native void CharBufToScaledBitmapC(long handle,long lHandle, int lBmpWidth,int lBmpHeight ,  int opt, int colorFormat, Bitmap outBitmap ,int colorFormat2 );
	private native int  SetClipRectC(long handle, int left, int top, int right, int bottom);
	private native long ColorConvertConStruct(  );
	private native void ColorConvertDestruct( long handleC );
	private native void ColorConvertBitmapC(long handle,byte[] inData, int colorFormat,Bitmap outBitmap ,int colorFormat2);
	private native void ColorConvertScaleBitmapC(long handle,byte[] inData,int lBmpWidth,int lBmpHeight, int colorFormat,Bitmap outBitmap ,int colorFormat2);
	private native byte[] ColorConvertBitmapToYUVC(long handle,Bitmap inBitmap, int colorFormat,int colorFormat2);	
	private native int[] ColorConvert(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat,boolean big2little );
	private native byte[] ColorConvertByte(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat);
	private native int[] ColorConvertToBitmapInt(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat);
	private native byte[] ColorConvertToScaleByte(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat,int tWidth, int tHeight);
	private native int[] ColorConvertToScaleInt(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat,int tWidth, int tHeight);
	private native long ColorConvertToScaleCharHandle(long handle, byte[] inData, int inColorFormat, int width, int height, int outColorFormat,int tWidth, int tHeight);
	
	 /**
	  * Loads LeCSC, then LeCSCJni, when the class initializes. A repeated loadLibrary call for a
	  * library already loaded in the same class loader returns without reloading it, so loading
	  * both again in CLeCSCVersion does no harm.
	  */
	 static
	 {
		System.loadLibrary( "LeCSC");
		System.loadLibrary( "LeCSCJni");
	 }

	 
	
}
