package android.taobao.windvane.monitor;

/**
 * Receiver of WindVane's performance points.
 */
public interface WVMonitorInterface {

    /**
     * The UC core became ready after the given milliseconds, under the given init policy.
     */
    void commitCoreInitTime(long time, String policy);
}
