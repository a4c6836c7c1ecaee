package android.taobao.windvane.config;

import android.content.Context;

/**
 * Process-wide WindVane state: the application context, the environment and the app params.
 */
public class GlobalConfig {

    /** The application context, set by WindVaneSDK.InitTaskBuilder.init (or WVUCTask when unset). */
    public static Context context;

    /** On Android Q and later, the UC core is not started when SDK_INT equals this; 0 = never. */
    public static int closeUCByRom = 0;

    /** The server environment, set by WindVaneSDK.setEnvMode. */
    public static EnvEnum env = EnvEnum.ONLINE;

    private static volatile GlobalConfig instance;

    private WVAppParams params;

    public static GlobalConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalConfig.class) {
                if (instance == null) {
                    instance = new GlobalConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the app params; a null value is ignored.
     */
    public void initParams(WVAppParams params) {
        if (params != null) {
            this.params = params;
        }
    }

    /** The app version from the params, or null before initParams. */
    public String getAppVersion() {
        return params == null ? null : params.appVersion;
    }

    /** Whether the app params ask for the shared UC core; false before initParams. */
    public boolean isShareCore() {
        return params != null && params.shareCore;
    }
}
