package android.taobao.windvane.config;

import org.json.JSONObject;

/**
 * Handler of the "cookie_black_list" config. Its "cookieBlackList" key sets
 * WVCookieConfigData.cookieBlackList; the value is saved so init() restores it on the next start.
 */
public class WVCookieConfig implements IWVConfig {

    private static final String CONFIG_KEY = "cookie_black_list";

    /** The JSON key holding the black list. */
    private static final String BLACK_LIST_KEY = "cookieBlackList";

    private static volatile WVCookieConfig instance;

    public static WVCookieConfig getInstance() {
        if (instance == null) {
            synchronized (WVCookieConfig.class) {
                if (instance == null) {
                    instance = new WVCookieConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Restores the saved black list, if any.
     */
    public synchronized void init() {
        JSONObject saved = ConfigJson.load(CONFIG_KEY);
        if (saved != null) {
            apply(saved);
        }
    }

    /**
     * Applies the black list when the config holds one and saves it; a null config is ignored.
     */
    @Override
    public synchronized void setConfig(JSONObject config) {
        if (config == null) {
            return;
        }
        apply(config);
        ConfigJson.saveMerged(CONFIG_KEY, config);
    }

    private void apply(JSONObject json) {
        WVCookieConfigData data = WVCookieConfigData.obtainCookieConfigData();
        data.cookieBlackList = ConfigJson.optString(json, BLACK_LIST_KEY, data.cookieBlackList);
    }
}
