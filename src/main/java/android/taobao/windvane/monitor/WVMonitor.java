package android.taobao.windvane.monitor;

import android.taobao.windvane.util.TaoLog;

/**
 * Installs WindVane's own monitor, which writes each point to the log.
 */
public class WVMonitor {

    private static final String TAG = "WVMonitor";

    /**
     * Sets the log-writing monitor into WVMonitorService, replacing any earlier one.
     */
    public static void init() {
        WVMonitorService.setWvMonitorInterface(new LogMonitor());
        TaoLog.i(TAG, "monitor installed");
    }

    private static final class LogMonitor implements WVMonitorInterface {

        @Override
        public void commitCoreInitTime(long time, String policy) {
            TaoLog.i(TAG, "uc core init time: " + time + "ms, policy: " + policy);
        }
    }
}
