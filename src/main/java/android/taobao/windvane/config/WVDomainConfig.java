package android.taobao.windvane.config;

import org.json.JSONObject;

/**
 * Handler of the "windvane_domain" config. Saves the domain settings received so far, merged key by
 * key, so init() restores them on the next start.
 */
public class WVDomainConfig extends ConfigJson {

    private static volatile WVDomainConfig instance;

    private WVDomainConfig() {
        super("windvane_domain");
    }

    public static WVDomainConfig getInstance() {
        if (instance == null) {
            synchronized (WVDomainConfig.class) {
                if (instance == null) {
                    instance = new WVDomainConfig();
                }
            }
        }
        return instance;
    }

    /** Nothing in the app reads the domain settings; ConfigJson keeps them saved. */
    @Override
    void apply(JSONObject json) {
    }
}
