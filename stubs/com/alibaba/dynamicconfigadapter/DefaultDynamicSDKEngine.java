// Stand-in for the dynamic config SDK engine (a remote config service): initSdk only remembers
// the context and the SDK id and logs them. Nothing is fetched.
package com.alibaba.dynamicconfigadapter;

import android.content.Context;
import android.util.Log;

/**
 * Singleton engine of the dynamic SDK.
 */
public class DefaultDynamicSDKEngine {

    private static final String TAG = "DynamicSDKEngine";
    private static final DefaultDynamicSDKEngine INSTANCE = new DefaultDynamicSDKEngine();

    private volatile Context context;
    private volatile String sdkId;

    private DefaultDynamicSDKEngine() {
    }

    public static DefaultDynamicSDKEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Records the context and SDK id (e.g. "appKey@android").
     */
    public void initSdk(Context context, String sdkId) {
        this.context = context;
        this.sdkId = sdkId;
        Log.i(TAG, "initSdk sdkId=" + sdkId);
    }

    /**
     * Returns the id given to the last initSdk, or null before it.
     */
    public String getSdkId() {
        return sdkId;
    }

    /**
     * Returns the context given to the last initSdk, or null before it.
     */
    public Context getContext() {
        return context;
    }
}
