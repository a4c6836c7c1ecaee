// Stand-in for the Mtop gateway's WindVane plugin registration (a network API service): register()
// only logs that it was called. No plugin is added to the bridge.
package com.taobao.mtop;

import android.util.Log;

/**
 * Registers the Mtop bridge plugin (here: records the call).
 */
public class MtopWVPluginRegister {

    private static final String TAG = "MtopWVPluginRegister";

    private MtopWVPluginRegister() {
    }

    public static void register() {
        Log.i(TAG, "Mtop WindVane plugin registered (stand-in)");
    }
}
