package android.taobao.windvane.jsbridge.api;

import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.log.WVLogTool;

/**
 * WindVane's own bridge modules.
 */
public class WVAPI {

    private WVAPI() {
    }

    /**
     * Registers the built-in modules: {@link WVLogTool} as "WVLogTool".
     */
    public static void setup() {
        WVPluginManager.registerPlugin("WVLogTool", WVLogTool.class);
    }
}
