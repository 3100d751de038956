/*
 * Holds five version numbers and joins them with dots; for example, 1, 2, 0, 3, 4 becomes
 * "1.2.0.3.4".
 */
package com.lenovo.scg.LeImageJI;

public class CLeImageVersion {
	public int frameworkVersion;
	public int trunk_LvAPI;
	public int branch_LvAPI;
	public int trunk_iterator;
	public int branch_iterator;
	
	static {
		System.loadLibrary("LeCSC");
		System.loadLibrary("LeImage");
		System.loadLibrary("LeImageJni");
	}
	
	public String GetVersionString()
	{
		return frameworkVersion + "." + trunk_LvAPI + "." + branch_LvAPI + "." + trunk_iterator + "." + branch_iterator;
	}
	
	
	private static CLeImageVersion mInstance = null;
	public static CLeImageVersion GetInstance() {
		if(mInstance == null){
			mInstance = new CLeImageVersion();
		}
		// InitC runs on every call, not only when the instance is created, and its int result is
		// ignored.
		mInstance.InitC();
		return mInstance;
	}
	private native int InitC();
}
