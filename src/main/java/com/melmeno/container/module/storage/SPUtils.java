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
     * Stores a String, Integer, Boolean, Float or Long as that type; any other object as its
     * toString(), and null removes the key.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * Reads the value as the type of defaultValue (String, Integer, Boolean, Float or Long),
     * giving defaultValue when the key is missing or holds another type. With a null default the
     * stored object itself (or null) is returned.
     * Example: after put(ctx, "k", "v"), get(ctx, "k", "") gives "v" and get(ctx, "k", 0) gives 0.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        try {
            if (defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            } else if (defaultValue == null) {
                return sp.getAll().get(key);
            } else {
                Object stored = sp.getAll().get(key);
                return defaultValue.getClass().isInstance(stored) ? stored : defaultValue;
            }
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
