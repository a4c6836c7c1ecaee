package android.taobao.windvane.extra.uc;

import android.taobao.windvane.util.TaoLog;

/**
 * Manager of the UC core's precached resources. EmasHybrid creates it early in its init; no
 * resources are precached in this app.
 */
public class WVUCPrecacheManager {

    private static volatile WVUCPrecacheManager instance;

    private WVUCPrecacheManager() {
        TaoLog.d("WVUCPrecacheManager", "precache manager created");
    }

    public static WVUCPrecacheManager getInstance() {
        if (instance == null) {
            synchronized (WVUCPrecacheManager.class) {
                if (instance == null) {
                    instance = new WVUCPrecacheManager();
                }
            }
        }
        return instance;
    }
}
