package android.taobao.windvane.ha;

import android.taobao.windvane.util.TaoLog;

import java.util.Map;

/**
 * Reports WindVane's APM stages; here they are written to the log.
 */
public class WVHAManager {

    private static final String TAG = "WVHAManager";

    public static void uploadApmStage(String stage, Map<String, Object> data) {
        TaoLog.i(TAG, "apm stage [" + stage + "]: " + data);
    }
}
