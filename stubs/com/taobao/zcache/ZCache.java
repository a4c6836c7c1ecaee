// Replacement for the ZCache package cache: its set-up entry. Packages are never downloaded; the
// prefix and environment are only remembered, and the context tells ZCacheRuntime where the
// installed packages live (<files dir>/zcache/<name>/).
package com.taobao.zcache;

import android.content.Context;

import com.taobao.zcache.config.EnvEnum;
import com.taobao.zcache.utils.ZLog;

/**
 * Static set-up of ZCache.
 */
public class ZCache {

    private static final String TAG = "ZCache";

    private static volatile String packageZipPrefix;
    private static volatile EnvEnum env = EnvEnum.ONLINE;
    private static volatile Context context;
    private static volatile String appKey;
    private static volatile String appVersion;

    private ZCache() {
    }

    /**
     * Remembers the address packages would be fetched from (nothing is fetched).
     */
    public static void setPackageZipPrefix(String prefix) {
        packageZipPrefix = prefix;
    }

    /**
     * Chooses the environment; null is ignored.
     */
    public static void setEnv(EnvEnum envEnum) {
        if (envEnum != null) {
            env = envEnum;
        }
    }

    /**
     * Starts serving: remembers the (application) context, the app key and version.
     */
    public static void initZCache(Context ctx, String key, String version) {
        if (ctx == null) {
            ZLog.e(TAG, "init refused: context is null");
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        appKey = key;
        appVersion = version;
        ZLog.i(TAG, "init, env=" + env + ", appVersion=" + version);
    }

    /**
     * @return the context given at init, or null before init
     */
    static Context getContext() {
        return context;
    }
}
