// Replacement for the ZCache package cache: its set-up entry. Packages are never downloaded, so
// the prefix goes unused and the environment is only logged; the context tells ZCacheRuntime where
// the installed packages live (<files dir>/zcache/<name>/).
package com.taobao.zcache;

import android.content.Context;

import com.taobao.zcache.config.EnvEnum;
import com.taobao.zcache.utils.ZLog;

/**
 * Static set-up of ZCache.
 */
public class ZCache {

    private static final String TAG = "ZCache";

    private static volatile EnvEnum env = EnvEnum.ONLINE;
    private static volatile Context context;

    private ZCache() {
    }

    /**
     * The address packages would be fetched from; nothing is fetched here.
     */
    public static void setPackageZipPrefix(String prefix) {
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
     * Starts serving from the (application) context's files dir.
     */
    public static void initZCache(Context ctx, String key, String version) {
        if (ctx == null) {
            ZLog.e(TAG, "init refused: context is null");
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        ZLog.i(TAG, "init, env=" + env + ", appVersion=" + version);
    }

    /**
     * @return the context given at init, or null before init
     */
    static Context getContext() {
        return context;
    }
}
