// Replacement for the ZCache package cache: the locale setting of its packages.
package com.taobao.zcache.config.entries;

/**
 * The locale packages are chosen for; packages are not chosen by locale here, so it changes
 * nothing.
 */
public class ZCacheLocaleConfig {

    private static volatile ZCacheLocaleConfig instance;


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
    }
}
