package com.melmeno.hybrid.monitor;

import android.content.Context;
import android.taobao.windvane.util.TaoLog;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

/**
 * Hands business errors (such as page JS errors) on to the error reporter.
 */
public class BizErrorService {

    private static final String TAG = "BizErrorService";

    private BizErrorService() {
    }

    public static void sendBizError(Context context, BizErrorModule module) {
        if (module == null) {
            TaoLog.w(TAG, "no error module to send");
            return;
        }
        BizErrorReporter.getInstance().send(context, module);
    }
}
