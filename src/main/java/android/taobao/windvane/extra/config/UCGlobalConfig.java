/*
 * Holds one shared UCParams behind a lazily created singleton, with setParams and getParams locked
 * on the instance. getParams never returns null: until params are set, each call hands out a new
 * default UCParams that is not stored.
 */
package android.taobao.windvane.extra.config;

public class UCGlobalConfig {

    private static UCGlobalConfig config;

    UCParams params;

    public static UCGlobalConfig getInstance() {
        if (config == null) {
            synchronized (UCGlobalConfig.class) {
                if (config == null) {
                    config = new UCGlobalConfig();
                }
            }
        }
        return config;
    }

    public synchronized void setParams(UCParams params) {
        this.params = params;
    }

    public synchronized UCParams getParams() {
        return params == null ? new UCParams() : params;
    }
}
