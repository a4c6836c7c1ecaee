// Replacement for the ZCache package cache: its config manager, reduced to the chosen config origin.
// Nothing is fetched from that origin.
package com.taobao.zcache.config;

/**
 * Remembers where the package config comes from.
 */
public class ZCacheConfigManager {

    private static volatile ConfigOrigin configOrigin = ConfigOrigin.MTOP;

    private ZCacheConfigManager() {
    }

    /**
     * Chooses the config origin; null is ignored.
     */
    public static void setConfigOrigin(ConfigOrigin origin) {
        if (origin != null) {
            configOrigin = origin;
        }
    }
}
