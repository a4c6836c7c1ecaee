/*
 * Core-status contract whose KEY constant equals the simple name IWVCore.
 */
package android.taobao.windvane.basic;

public interface IWVCore extends IWVBase {
    String KEY = IWVCore.class.getSimpleName();

    boolean checkCoreInit();

    void checkSW();

    void commitCoreTypeMonitor();
}
