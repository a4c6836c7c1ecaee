// Replacement for the support library's ActivityCompat: com.android.support:support-compat 28.0.0
// is served, but only as an AAR, which Maven puts on no class path, and a system-scoped jar unpacked
// during the build does not resolve. Only the runtime permission check, done against the current
// process.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

/**
 * Activity helpers kept from the support library.
 */
public class ActivityCompat {

    protected ActivityCompat() {
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
