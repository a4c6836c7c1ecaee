package android.taobao.windvane.config;

import org.json.JSONObject;

/**
 * Handler of the "cookie_black_list" config. Its "cookieBlackList" key sets
 * WVCookieConfigData.cookieBlackList; the value is saved so init() restores it on the next start.
 */
public class WVCookieConfig extends ConfigJson {

    /** The JSON key holding the black list. */
    private static final String BLACK_LIST_KEY = "cookieBlackList";

    private static volatile WVCookieConfig instance;

    private WVCookieConfig() {
        super("cookie_black_list");
    }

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

    @Override
    void apply(JSONObject json) {
        WVCookieConfigData data = WVCookieConfigData.obtainCookieConfigData();
        data.cookieBlackList = optString(json, BLACK_LIST_KEY, data.cookieBlackList);
    }
}
