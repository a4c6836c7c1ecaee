/*
 * Routes WindVane logging through one process-wide switch that starts off. setLogSwitcher flips
 * it, and each verbose-to-warning call reads it at call time, so a change applies from the next
 * call on and no set-up order is needed.
 */
package android.taobao.windvane.util;

import android.util.Log;

/**
 * WindVane's log. v/d/i/w go through android.util.Log only while the switch is on; e is written
 * always. A null tag or message is written as "TaoLog" or "null".
 */
public class TaoLog {

    private static final String DEFAULT_TAG = "TaoLog";

    /**
     * Volatile so a value set on one thread is seen by loggers on other threads without a lock.
     * While it is false, only the e methods write anything.
     */
    private static volatile boolean logSwitcher = false;

    public static void setLogSwitcher(boolean on) {
        logSwitcher = on;
    }

    public static void v(String tag, String msg) {
        if (logSwitcher) {
            Log.v(tag(tag), msg(msg));
        }
    }

    public static void v(String tag, String msg, Throwable t) {
        if (logSwitcher) {
            Log.v(tag(tag), msg(msg), t);
        }
    }

    public static void d(String tag, String msg) {
        if (logSwitcher) {
            Log.d(tag(tag), msg(msg));
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (logSwitcher) {
            Log.d(tag(tag), msg(msg), t);
        }
    }

    public static void i(String tag, String msg) {
        if (logSwitcher) {
            Log.i(tag(tag), msg(msg));
        }
    }

    public static void i(String tag, String msg, Throwable t) {
        if (logSwitcher) {
            Log.i(tag(tag), msg(msg), t);
        }
    }

    public static void w(String tag, String msg) {
        if (logSwitcher) {
            Log.w(tag(tag), msg(msg));
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (logSwitcher) {
            Log.w(tag(tag), msg(msg), t);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), msg(msg), t);
    }

    /**
     * Applied to every call, including e, so android.util.Log never receives a null tag or message
     * from this class.
     */
    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }
}
