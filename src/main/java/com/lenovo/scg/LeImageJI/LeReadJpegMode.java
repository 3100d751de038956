/*
 * Wraps ReadMode, whose bit codes CLeJpegHead.init passes to native JPEG parsing.
 */
package com.lenovo.scg.LeImageJI;

public class LeReadJpegMode {

    public enum ReadMode
    {
        /**
         * READ_ALL's 0x03 is READ_METADATA 0x01 OR READ_IMAGE 0x02.
         */
        READ_METADATA(0x01), READ_IMAGE(0x02),READ_ALL(0x03),READ_ANY(0x05);

        private int mValue;

        ReadMode(int value)
        {
            mValue = value;
        }

        public int GetValue()
        {
            return mValue;
        }
    }

}
