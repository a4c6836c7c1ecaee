package android.taobao.windvane.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.config.GlobalConfig;

/**
 * String values kept in SharedPreferences, one preferences file per namespace (the file is named
 * after the namespace), through GlobalConfig.context. Without a context nothing is stored and
 * every read gives "".
 */
public class ConfigStorage {

    /**
     * The stored value, or "" when it is missing or there is no context.
     */
    public static String getStringVal(String namespace, String key) {
        SharedPreferences sp = preferences(namespace);
        if (sp == null || key == null) {
            return "";
        }
        String value = sp.getString(key, "");
        return value == null ? "" : value;
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public static void putStringVal(String namespace, String key, String value) {
        SharedPreferences sp = preferences(namespace);
        if (sp == null || key == null) {
            return;
        }
        if (value == null) {
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    private static SharedPreferences preferences(String namespace) {
        Context context = GlobalConfig.context;
        if (context == null || namespace == null) {
            return null;
        }
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }
}
