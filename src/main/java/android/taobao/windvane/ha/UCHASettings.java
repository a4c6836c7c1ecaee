package android.taobao.windvane.ha;

/**
 * The UC core's HA (monitoring) settings, handed on unchanged through UCParams to UCHAManager.
 */
public class UCHASettings {

    /**
     * The sampling rates of the UC core's HA reports.
     */
    public static class ConfigRate {
    }
}
