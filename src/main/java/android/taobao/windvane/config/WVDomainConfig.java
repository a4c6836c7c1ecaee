package android.taobao.windvane.config;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler of the "windvane_domain" config. Keeps the domain settings received so far, merged key by
 * key, and saves them so init() restores them on the next start.
 */
public class WVDomainConfig extends ConfigJson {

    private static volatile WVDomainConfig instance;

    private final JSONObject domainConfig = new JSONObject();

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

    @Override
    void apply(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (json.isNull(key)) {
                continue;
            }
            try {
                domainConfig.put(key, json.opt(key));
            } catch (JSONException e) {
                // a non-null key and value cannot fail here
            }
        }
    }
}
