package com.alibaba.sdk.android.settingservice.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>一个设置项</p>
 * A keyed text value with the time (ms) it was set. As JSON: {"key":..,"value":..,"timestamp":..}.
 */
public class SettingItem {

    private static final String JSON_KEY = "key";
    private static final String JSON_VALUE = "value";
    private static final String JSON_TIMESTAMP = "timestamp";

    public String key;
    public String value;
    public long timestamp;

    public SettingItem() {
    }

    public SettingItem(String key, String value, long timestamp) {
        this.key = key;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getKey() {
        return key;
    }

    /**
     * The item as JSON; a null value is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY, key);
            json.put(JSON_VALUE, value);
            json.put(JSON_TIMESTAMP, timestamp);
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which a long never is
        }
        return json;
    }

    /**
     * Reads an item written by toJson; null for a null object or one without a key.
     */
    public static SettingItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String key = json.optString(JSON_KEY, null);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = json.has(JSON_VALUE) && !json.isNull(JSON_VALUE)
                ? json.optString(JSON_VALUE) : null;
        return new SettingItem(key, value, json.optLong(JSON_TIMESTAMP, 0L));
    }
}
