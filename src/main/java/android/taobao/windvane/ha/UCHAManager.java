package android.taobao.windvane.ha;

import android.taobao.windvane.util.TaoLog;

/**
 * Keeps the UC core's HA settings once the core is ready.
 */
public class UCHAManager {

    private UCHASettings settings;
    private UCHASettings.ConfigRate configRate;

    /**
     * Keeps both arguments, which may be null.
     */
    public void initHAParam(UCHASettings settings, UCHASettings.ConfigRate configRate) {
        this.settings = settings;
        this.configRate = configRate;
        TaoLog.i("UCHAManager", "ha params: settings=" + settings + ", rates=" + configRate);
    }
}
