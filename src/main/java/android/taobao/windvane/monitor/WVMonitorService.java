package android.taobao.windvane.monitor;

/**
 * Holds the monitor that WindVane reports to; null until one is set.
 */
public class WVMonitorService {

    private static volatile WVMonitorInterface wvMonitorInterface;

    public static WVMonitorInterface getWvMonitorInterface() {
        return wvMonitorInterface;
    }

    public static void setWvMonitorInterface(WVMonitorInterface monitor) {
        wvMonitorInterface = monitor;
    }
}
