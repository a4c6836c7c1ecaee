// Stand-in for the HA (high availability) error reporter service: send() writes the error as one
// log line under the tag "BizErrorReporter" instead of uploading it.
package com.alibaba.ha.bizerrorreporter;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

/**
 * Singleton reporter of business errors.
 */
public class BizErrorReporter {

    private static final String TAG = "BizErrorReporter";
    private static final BizErrorReporter INSTANCE = new BizErrorReporter();

    private BizErrorReporter() {
    }

    public static BizErrorReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Logs businessType, exceptionCode and exceptionArg1..3 of the module on one line; a null
     * module is ignored.
     */
    public void send(Context ctx, BizErrorModule module) {
        if (module == null) {
            return;
        }
        Log.e(TAG, "businessType=" + module.businessType
                + " exceptionCode=" + module.exceptionCode
                + " exceptionArg1=" + module.exceptionArg1
                + " exceptionArg2=" + module.exceptionArg2
                + " exceptionArg3=" + module.exceptionArg3);
    }
}
