// Replacement for the ZCache package cache: its log front, forwarding to the sink the app sets.
// Without a sink the lines are dropped.
package com.taobao.zcache.utils;

/**
 * Static log calls of ZCache.
 */
public class ZLog {

    private static volatile ILog logImpl;

    private ZLog() {
    }

    /**
     * Sets the sink every line goes to; null drops the lines.
     */
    public static void setLogImpl(ILog impl) {
        logImpl = impl;
    }

    public static void d(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.e(tag, msg);
        }
    }
}
