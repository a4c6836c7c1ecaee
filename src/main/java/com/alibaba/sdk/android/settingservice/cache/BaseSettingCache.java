package com.alibaba.sdk.android.settingservice.cache;

import android.content.Context;

import com.alibaba.sdk.android.settingservice.model.SettingItem;

import java.util.Map;
import java.util.Set;

/**
 * <p>设置项缓存的基类</p>
 * Holds the key that protects the cached data and the name of the file it is kept in.
 */
public abstract class BaseSettingCache {

    /**
     * Secret used to encrypt and decrypt the cached data.
     */
    protected final String key;

    /**
     * Name of the file holding the data.
     */
    protected final String fileName;

    /**
     * Fallback name used when no better one can be derived.
     */
    protected String defaultName = "default";

    public BaseSettingCache(String key, String fileName) {
        this.key = key;
        this.fileName = fileName;
    }

    /**
     * Loads the cached items whose keys are in filter (all of them for a null or empty filter),
     * keyed by item key; null when nothing can be read.
     */
    public abstract Map<String, SettingItem> loadFiltered(Context context, Set<String> filter);
}
