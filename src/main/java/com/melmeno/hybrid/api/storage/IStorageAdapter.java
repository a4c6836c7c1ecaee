package com.melmeno.hybrid.api.storage;

import android.taobao.windvane.jsbridge.WVCallBackContext;

/**
 * App-supplied storage for the Storage bridge API. Each method gets the raw params of the page
 * call and returns true when it handled the call; false lets the default SharedPreferences
 * storage handle it.
 */
public interface IStorageAdapter {

    boolean setItem(String params, WVCallBackContext callback);

    boolean getItem(String params, WVCallBackContext callback);

    boolean removeItem(String params, WVCallBackContext callback);
}
