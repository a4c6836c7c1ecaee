// Stand-in for the remote log service (remote debugging of the app's log): openRemoteLog answers
// at once, success when a user id and a context are given, else a failure saying which is missing.
// No connection is made.
package com.taobao.weaver.log;

import android.content.Context;
import android.util.Log;

/**
 * Opens remote logging for a user.
 */
public class WMRemoteLog {

    private static final String TAG = "WMRemoteLog";

    /**
     * Receives the outcome of {@link #openRemoteLog}.
     */
    public interface CompletionHandler {
        void result(boolean success, String msg);
    }

    private WMRemoteLog() {
    }

    /**
     * Answers handler synchronously; a null handler gets nothing.
     */
    public static void openRemoteLog(String userId, Context context, String appVersion,
                                     CompletionHandler handler) {
        boolean success;
        String msg;
        if (userId == null || userId.isEmpty()) {
            success = false;
            msg = "userId is empty";
        } else if (context == null) {
            success = false;
            msg = "context is null";
        } else {
            success = true;
            msg = "remote log opened for " + userId + " (app version " + appVersion + ")";
        }
        Log.i(TAG, "openRemoteLog: " + msg);
        if (handler != null) {
            handler.result(success, msg);
        }
    }
}
