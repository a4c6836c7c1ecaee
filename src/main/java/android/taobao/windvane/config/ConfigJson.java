package android.taobao.windvane.config;

import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the config handlers: keeps the configs received so far as JSON in ConfigStorage
 * (namespace "WindVane", one key per config name), so init() can restore them on the next start.
 */
abstract class ConfigJson implements IWVConfig {

    static final String NAMESPACE = "WindVane";

    private final String configKey;

    ConfigJson(String configKey) {
        this.configKey = configKey;
    }

    /**
     * Restores the saved config, if any.
     */
    public synchronized void init() {
        JSONObject saved = load(configKey);
        if (saved != null) {
            apply(saved);
        }
    }

    /**
     * Applies the keys present and saves them; a null config is ignored.
     */
    @Override
    public synchronized void setConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        apply(config);
        saveMerged(configKey, config);
    }

    /**
     * Takes the keys the config holds.
     */
    abstract void apply(JSONObject json);

    /**
     * The saved config under the key, or null when nothing (or nothing readable) was saved.
     */
    static JSONObject load(String key) {
        String saved = ConfigStorage.getStringVal(NAMESPACE, key);
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return new JSONObject(saved);
        } catch (JSONException e) {
            TaoLog.w("WVConfig", "unreadable saved config [" + key + "]", e);
            return null;
        }
    }

    /**
     * Puts the update's top-level keys over the saved config and stores the result.
     */
    static void saveMerged(String key, JSONObject update) {
        JSONObject saved = load(key);
        if (saved == null) {
            saved = new JSONObject();
        }
        try {
            Iterator<String> keys = update.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                saved.put(name, update.opt(name));
            }
        } catch (JSONException e) {
            TaoLog.w("WVConfig", "failed to merge config [" + key + "]", e);
        }
        ConfigStorage.putStringVal(NAMESPACE, key, saved.toString());
    }

    /**
     * The value as a JSON object: the object itself, a string holding one, else null.
     */
    static JSONObject asObject(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.startsWith("{")) {
                try {
                    return new JSONObject(text);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The string under the key, or the fallback when it is missing or JSON null.
     */
    static String optString(JSONObject json, String key, String fallback) {
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }
}
