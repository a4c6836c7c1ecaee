// Replacement for the Acp runtime permission helper: the listener told whether every asked
// permission is granted.
package com.mylhyl.acp;

import java.util.List;

/**
 * Outcome of {@link Acp#request}.
 */
public interface AcpListener {

    /** Every asked permission is granted. */
    void onGranted();

    /** At least one is not; permissions lists those not granted. */
    void onDenied(List<String> permissions);
}
