/*
 * Manages a native JPEG header handle and an optional exif handle. init parses the data into
 * mJpegHeadMem, which every other method passes to native code, so init must be called first. At
 * most one exif is held in mPExif. Thumbnail replacement fetches it, edits the thumbnail, writes
 * it back into the header and releases it. finish releases any held exif and then the header
 * memory.
 */
package com.lenovo.scg.LeImageJI;

public class CLeJpegHead
{
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	private long mJpegHeadMem = 0;
	private long mThumbNailLen = 0;
	private long mPExif = 0;	
	private long pThumbNail = 0;

	public void init(byte[] data, int size, LeReadJpegMode.ReadMode mode)
	{
		// mode.GetValue() passes the enum's bit code; a null mode throws NullPointerException.
		mJpegHeadMem = CreateJPGInfoC(data, size, mode.GetValue());
	}
	
	public void finish()
	{
		if (mPExif != 0) 
		{
			ReleaseExifC(mJpegHeadMem, mPExif);
		}	
		ReleaseJpegMemC(mJpegHeadMem);
	}
	
	public void ReleaseExif()
	{
		ReleaseExifC(mJpegHeadMem, mPExif);
		mPExif = 0;
	}
	
	/**
	 * An exif fetched before is released first, so only one is held at a time.
	 */
	public void GetJpegExif()
	{
		if (mPExif != 0)
		{
			ReleaseExifC(mJpegHeadMem, mPExif);
		}
		mPExif = GetExifC(mJpegHeadMem);
	}
	
	/**
	 * Each call fetches a new exif, stores it in mPExif and returns that same handle, which the
	 * next fetch or finish releases.
	 */
	public long GetJpegExifForOut()
	{
		GetJpegExif();
		return mPExif;
	}
	
	//directly use
	public void ReplaceExif()
	{
		GetJpegExif();
		// Fetches a fresh exif from the header and writes it straight back into the same header.
		ReplaceExifC(mJpegHeadMem, mPExif);
	}
	
	public void ReplaceExif(long exif)
	{
		ReplaceExifC(mJpegHeadMem, exif);
	}
	
	public byte[] GetExifThumbnail()
	{
		return GetExifThumbnailC(mJpegHeadMem);
	}
	
	public void ReplaceExifThumbnail(byte[] data)
	{
		GetJpegExif();
		// A null data throws NullPointerException here.
		ReplaceExifThumbnailByteC(mJpegHeadMem, mPExif, data, data.length);
		ReplaceExifC(mJpegHeadMem, mPExif);
		// The exif is released and zeroed after the write-back, so none is held when this returns.
		ReleaseExifC(mJpegHeadMem, mPExif);
		mPExif = 0;
	}
	
	public void ReplaceExifThumbnail(long mem)
	{
		GetJpegExif();
		ReplaceExifThumbnailC(mJpegHeadMem, mPExif, mem);
		ReplaceExifC(mJpegHeadMem, mPExif);
		ReleaseExifC(mJpegHeadMem, mPExif);
		mPExif = 0;
	}
	
	public int GetWholeFileSize()
	{
		return GetWholeFileSizeC(mJpegHeadMem);
	}
	
	public void GenerateWholeFileSize(byte[] data)
	{
		// The trailing int argument, named quality on the native side, is passed as 0.
		GenerateWholeFileSizeC(mJpegHeadMem,data,0);
	}
	
	private native long CreateJPGInfoC(byte[] data, int size, int mode);
	private native void ReplaceExifC(long headMem, long exif);
	private native long GetExifC(long headMem);
	private native byte[] GetExifThumbnailC(long headMem);
	private native void ReplaceExifThumbnailByteC(long headMem,long exif, byte[] thumbnail, int thumbnaiLen);
	private native void ReplaceExifThumbnailC(long headMem, long exif, long mem);
	private native int GetWholeFileSizeC(long headMem);
	private native void ReleaseExifC(long headMem, long exif);
	private native void GenerateWholeFileSizeC(long headMem, byte[] data,int quality);
	private native void ReleaseJpegMemC(long headMem);	
	private native int ReleaseExifThumbnailC(long headMem, long exif);
}
