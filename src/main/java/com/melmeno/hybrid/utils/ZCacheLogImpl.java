/*
 * Adapts ZCache's ILog to TaoLog, passing each tag and message through unchanged at the matching
 * level: d, i, w and e map one to one.
 */
package com.melmeno.hybrid.utils;

import android.taobao.windvane.util.TaoLog;

import com.taobao.zcache.utils.ILog;

/**
 * Routes ZCache's log lines to TaoLog.
 */
public class ZCacheLogImpl implements ILog {

    @Override
    public void d(String tag, String msg) {
        TaoLog.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        TaoLog.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        TaoLog.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        TaoLog.e(tag, msg);
    }
}
