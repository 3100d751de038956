/*
 * Width and height pair returned by the decoder's native header calls.
 */
package com.lenovo.scg.LeImageJI;

public class CLeImageHead{
	public int w;
	public int h;
}
