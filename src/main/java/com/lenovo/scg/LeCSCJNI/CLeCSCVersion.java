/*
 * Exposes the native library's version as five public int fields joined into a dotted string,
 * through one lazily created shared instance whose InitC runs on every GetInstance call, not only
 * on creation.
 */
package com.lenovo.scg.LeCSCJNI;

import android.util.Log;

public class CLeCSCVersion {
	//version information
	public int  frameworkVersion;
	public int trunk_LvAPI;
	public int branch_LvAPI;
	public int trunk_iterator;
	public int branch_iterator;
	static private CLeCSCVersion mInstance = null;

	private native int InitC();
	public String GetVersionString()
	{
		// Fields 1, 2, 3, 4 and 5 give "1.2.3.4.5".
		String strTemp = frameworkVersion +"." + trunk_LvAPI +"." + branch_LvAPI +"." + trunk_iterator +"." + branch_iterator;
		return strTemp;
	}
	//get the instance
	static public CLeCSCVersion GetInstance()
	{
		if(mInstance == null)
			mInstance = new CLeCSCVersion( );
		mInstance.InitC( );
		Log.d("alexq1","init");
		return mInstance;		

	}
	
	/*When the cls is loaded, load the library*/
	static
	{
		System.loadLibrary( "LeCSC");
		System.loadLibrary( "LeCSCJni");
	}
}
