// Replacement for the Acp runtime permission helper: request() checks each permission against the
// current process and answers at once, onGranted() when all are granted, else onDenied() with the
// missing ones. It shows no UI and asks the user nothing.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton permission checker.
 */
public class Acp {

    private static final Acp INSTANCE = new Acp();

    private volatile Context context;

    private Acp() {
    }

    /**
     * Returns the checker, bound to the application context of the given context.
     */
    public static Acp getInstance(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            INSTANCE.context = app != null ? app : context;
        }
        return INSTANCE;
    }

    /**
     * Checks every permission of options and answers listener synchronously.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<>();
        if (options != null) {
            for (String permission : options.getPermissions()) {
                if (context == null || context.checkPermission(permission, Process.myPid(), Process.myUid())
                        != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
