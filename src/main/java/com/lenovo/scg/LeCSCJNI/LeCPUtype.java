/*
 * Maps byte order to a boolean: little-endian is true, big-endian false.
 */
package com.lenovo.scg.LeCSCJNI;

public class LeCPUtype {
	public static enum  CPUtype {
		CPU_bigEndian(false) ,CPU_littleEndian(true);
		private boolean mValue;

		CPUtype(boolean aValue )
		{
			mValue = aValue;
		}

		public boolean GetValue()
		{
			return mValue;
		}


	}
}
