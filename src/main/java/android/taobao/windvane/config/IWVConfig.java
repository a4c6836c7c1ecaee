package android.taobao.windvane.config;

import org.json.JSONObject;

/**
 * A config handler registered with WVConfigManager under a name; it receives that name's updates.
 */
public interface IWVConfig {

    /**
     * Applies an update. The config is null when the update was empty.
     */
    void setConfig(JSONObject config);
}
