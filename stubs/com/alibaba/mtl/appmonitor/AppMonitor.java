// Stand-in for the AppMonitor service (app performance monitoring): it only keeps the sampling
// rate the app sets, out of 10000. Nothing is measured or uploaded.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

/**
 * Holds the monitor sampling rate: 10000 samples everything, 0 nothing.
 */
public class AppMonitor {

    private static final String TAG = "AppMonitor";
    private static final int MAX_SAMPLING = 10000;

    private static volatile int sampling = MAX_SAMPLING;

    private AppMonitor() {
    }

    /**
     * Sets the rate out of 10000.
     */
    public static void setSampling(int rate) {
        sampling = rate;
        Log.i(TAG, "sampling set to " + sampling + "/" + MAX_SAMPLING);
    }

    /**
     * Returns the rate last set (10000 until then).
     */
    public static int getSampling() {
        return sampling;
    }
}
