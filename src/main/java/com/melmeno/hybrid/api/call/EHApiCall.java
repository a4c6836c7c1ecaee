package com.melmeno.hybrid.api.call;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * The "Call" bridge module. It defines no actions, so every call is reported as unhandled.
 */
public class EHApiCall extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        return false;
    }
}
