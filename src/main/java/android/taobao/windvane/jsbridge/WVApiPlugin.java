package android.taobao.windvane.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.IWVWebView;

/**
 * Base of the bridge modules. The bridge makes one instance per WebView and module name, calls
 * {@link #initialize} once, then {@link #executeSafe} for each page call. A module returns true
 * from execute when it took the action; false makes the bridge answer HY_NO_HANDLER.
 */
public abstract class WVApiPlugin {

    private static final String TAG = "WVApiPlugin";

    protected Context mContext;

    protected IWVWebView mWebView;

    public void initialize(Context context, IWVWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * Runs one action. params is the URL-decoded text after '?' in the bridge url ("" when none).
     */
    protected abstract boolean execute(String action, String params, WVCallBackContext callback);

    /**
     * Calls {@link #execute}; an exception from it is logged and counts as false.
     */
    public boolean executeSafe(String action, String params, WVCallBackContext callback) {
        try {
            return execute(action, params, callback);
        } catch (Exception e) {
            TaoLog.e(TAG, getClass().getName() + " failed on " + action, e);
            return false;
        }
    }

    /**
     * The activity result the host forwards through the bridge. Does nothing by default.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
