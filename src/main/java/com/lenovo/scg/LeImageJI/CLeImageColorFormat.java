/*
 * Integer codes for pixel layouts: packed RGB and gray formats use 0 to 5, and semi-planar YUV and
 * YVU ones use 11 to 16.
 */
package com.lenovo.scg.LeImageJI;

public class CLeImageColorFormat {
	public static int ARGB8888 = 0;
	public static int ABGR8888 = 1;
	public static int RGBA8888 = 2;

	public static int RGB888 = 3;
	public static int RGB565 = 4;
	public static int GRAY = 5;

	public static int YUV420sp = 11;
	public static int YVU420sp = 12;
	public static int YUV422sp = 15;
	public static int YVU422sp = 16;
}
