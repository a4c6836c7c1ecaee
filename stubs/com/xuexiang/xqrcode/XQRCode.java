// Stand-in for the XQRCode scanner (a camera device): startScan() starts, for result, an intent
// with the scan action and no component; whatever answers it returns the scanned text under
// "result_data". No camera is opened here.
package com.xuexiang.xqrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the QR code scanner.
 */
public class XQRCode {

    /** Action of the scan intent. */
    public static final String ACTION_SCAN = "com.xuexiang.xqrcode.action.SCAN";

    private XQRCode() {
    }

    /**
     * Starts the scanner for result; the result comes back to activity's onActivityResult with
     * requestCode.
     */
    public static void startScan(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_SCAN), requestCode);
    }
}
