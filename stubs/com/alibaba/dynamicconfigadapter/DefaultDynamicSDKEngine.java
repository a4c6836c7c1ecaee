// Stand-in for the dynamic config SDK engine (a remote config service): initSdk only logs the SDK
// id it is given. Nothing is fetched.
package com.alibaba.dynamicconfigadapter;

import android.content.Context;
import android.util.Log;

/**
 * Singleton engine of the dynamic SDK.
 */
public class DefaultDynamicSDKEngine {

    private static final String TAG = "DynamicSDKEngine";
    private static final DefaultDynamicSDKEngine INSTANCE = new DefaultDynamicSDKEngine();

    private DefaultDynamicSDKEngine() {
    }

    public static DefaultDynamicSDKEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the SDK id (e.g. "appKey@android").
     */
    public void initSdk(Context context, String sdkId) {
        Log.i(TAG, "initSdk sdkId=" + sdkId);
    }
}
