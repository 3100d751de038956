package com.dradedor;

import android.view.OrientationEventListener;

public class Util {
    // The angle must pass the halfway mark by this many degrees before the rounded value changes.
    public static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Rounds the sensor angle to a multiple of 90, keeping orientationHistory until the new angle
     * is clearly nearer another multiple.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
