package android.taobao.windvane.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Small helpers about the platform and the current process.
 */
public class CommonUtils {

    /**
     * True on Android Q (API 29) and later.
     */
    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * The name of the current process: the running process entry with this pid, else
     * Application.getProcessName() (API 28+), else the package name. Null only for a null context.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info != null && info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                            return info.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            TaoLog.w("CommonUtils", "failed to read running processes", e);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return context.getPackageName();
    }

    /**
     * The main process is the one named after the package. False for a null context.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }
}
