package android.taobao.windvane.util;

import android.content.pm.ApplicationInfo;
import android.taobao.windvane.config.GlobalConfig;

/**
 * Facts about the app's build.
 */
public class EnvUtil {

    /**
     * True when the app is built debuggable (android:debuggable). False without a context.
     */
    public static boolean isAppDebug() {
        if (GlobalConfig.context == null) {
            return false;
        }
        ApplicationInfo info = GlobalConfig.context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
