package android.taobao.windvane.config;

import android.taobao.windvane.util.TaoLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Routes config updates to the handler registered under their name.
 */
public class WVConfigManager {

    private static final String TAG = "WVConfigManager";

    private static volatile WVConfigManager instance;

    private final Map<String, IWVConfig> configImpls = new ConcurrentHashMap<>();

    public static WVConfigManager getInstance() {
        if (instance == null) {
            synchronized (WVConfigManager.class) {
                if (instance == null) {
                    instance = new WVConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * A later registration under the same name replaces the earlier handler. Null arguments are
     * ignored.
     */
    public void registerConfigImpl(String name, IWVConfig handler) {
        if (name == null || handler == null) {
            return;
        }
        configImpls.put(name, handler);
    }

    /**
     * Hands the config, which may be null, to the handler registered under the name. An update for
     * a name without a handler is only logged.
     */
    public void updateConfigByKey(String name, JSONObject config) {
        IWVConfig handler = name == null ? null : configImpls.get(name);
        if (handler == null) {
            TaoLog.w(TAG, "no config handler for [" + name + "]");
            return;
        }
        handler.setConfig(config);
    }

    /**
     * The common config data, the same object as WVCommonConfig.commonConfig.
     */
    public WVCommonConfigData getCommonConfigData() {
        return WVCommonConfig.commonConfig;
    }
}
