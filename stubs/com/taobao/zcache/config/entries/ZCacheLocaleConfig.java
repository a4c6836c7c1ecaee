// Replacement for the ZCache package cache: the locale setting of its packages.
package com.taobao.zcache.config.entries;

/**
 * Holds the locale packages are chosen for.
 */
public class ZCacheLocaleConfig {

    private static volatile ZCacheLocaleConfig instance;

    private volatile String locale;

    private ZCacheLocaleConfig() {
    }

    public static ZCacheLocaleConfig getInstance() {
        if (instance == null) {
            synchronized (ZCacheLocaleConfig.class) {
                if (instance == null) {
                    instance = new ZCacheLocaleConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the locale, e.g. "en_SG".
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
}
