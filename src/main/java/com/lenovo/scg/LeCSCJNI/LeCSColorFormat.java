/*
 * Lists the image color formats, which the wrappers pass to native code by ordinal position.
 */
package com.lenovo.scg.LeCSCJNI;

/**
 * 色彩格式类
 */
public class LeCSColorFormat {

	
	/**
	 * 图像色彩格式定义
	 */
	public enum ColorFormat {
		/**
		 * Ordinals start at 0, so RGBA8888 is 2; inserting or reordering constants changes every
		 * int sent to native code.
		 */
		LE_CLR_FMT_ARGB8888,
		LE_CLR_FMT_ABGR8888,
		LE_CLR_FMT_RGBA8888,
		LE_CLR_FMT_RGB888,
		LE_CLR_FMT_RGB565,
		LE_CLR_FMT_GRAY,
		LE_CLR_FMT_NONE,
		LE_CLR_FMT_UnKnown,
		LE_CLR_FMT_JpegStream,
		LE_CLR_FMT_YUV420p,
		LE_CLR_FMT_YVU420p,
		LE_CLR_FMT_YUV420sp,
		LE_CLR_FMT_YVU420sp,
		LE_CLR_FMT_YUYV422,
		LE_CLR_FMT_YUV422p,
		LE_CLR_FMT_YUV422sp,
		LE_CLR_FMT_YVU422sp
	}


}
