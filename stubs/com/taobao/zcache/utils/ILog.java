// Replacement for the ZCache package cache: the log sink it writes through.
package com.taobao.zcache.utils;

/**
 * Receives ZCache's log lines.
 */
public interface ILog {

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
