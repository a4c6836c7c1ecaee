package com.melmeno.container.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value storage of the Storage bridge API, kept in one private SharedPreferences file.
 */
public class SPUtils {

    public static final String FILE_NAME = "EmasHybrid.Storage";

    private SPUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value as its text.
     */
    public static void put(Context context, String key, Object value) {
        prefs(context).edit().putString(key, String.valueOf(value)).commit();
    }

    /**
     * The stored value, or defaultValue when the key is not stored.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        Object stored = prefs(context).getAll().get(key);
        return stored != null ? stored : defaultValue;
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
