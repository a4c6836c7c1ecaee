package com.melmeno.hybrid.api.navigator;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * The "Navigator" bridge module. It defines no actions, so every call is reported as unhandled.
 */
public class EHApiNavigator extends WVApiPlugin {

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        return false;
    }
}
