// Replacement for the ZCache package cache: its config manager, reduced to the config origin
// setting. Nothing is fetched from that origin.
package com.taobao.zcache.config;

/**
 * Where the package config comes from; no config is fetched here, so the choice changes nothing.
 */
public class ZCacheConfigManager {

    private ZCacheConfigManager() {
    }

    /**
     * Chooses the config origin.
     */
    public static void setConfigOrigin(ConfigOrigin origin) {
    }
}
