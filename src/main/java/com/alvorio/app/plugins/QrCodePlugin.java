/*
 * Scans a QR code for the page in two steps. The scan action asks for the camera permission
 * through Acp; on grant it keeps the callback in wvCallBackContext and starts the XQRCode scanner
 * with request code 100, and onActivityResult later reads the result_data extra and answers that
 * stored callback. Only one callback is held, so a scan requested while another is pending is
 * ignored and gets no reply.
 */
package com.alvorio.app.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.alvorio.app.R;
import com.alvorio.app.util.GsonWrap;
import com.xuexiang.xqrcode.XQRCode;

import java.util.List;

public class QrCodePlugin extends WVApiPlugin {

    public static final String MODULE_NAME = "qrCode";
    public static final String METHOD_SCAN = "scan";

    private Context context;
    /**
     * Pending scan callback; non-null means a scan is waiting for its activity result, and it is
     * cleared after each answer.
     */
    private WVCallBackContext wvCallBackContext = null;

    @Override
    public void initialize(Context context, IWVWebView webView) {
        super.initialize(context, webView);
        this.context = context;
    }

    @Override
    protected boolean execute(final String action, final String param, final WVCallBackContext callbackContext) {
        try {

            if (METHOD_SCAN.equals(action)) {
                // If the permission is denied, a toast is shown and the callback gets an error reply.
                Acp.getInstance(this.context).request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA)
                                .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {

                            // 上一次扫描尚未返回时忽略本次请求
                            if (wvCallBackContext != null) {
                                return;
                            }
                            wvCallBackContext = callbackContext;

                            // The plugin context must be an Activity for this cast.
                            XQRCode.startScan((Activity) QrCodePlugin.this.context, 100);//100是请求码
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            Toast.makeText(context, context.getString(R.string.no_permissions), Toast.LENGTH_SHORT).show();
                            // The error body is a PluginResult built from the same no_permissions
                            // text as the toast.
                            callbackContext.error(GsonWrap.toJson(PluginResult.createError(context.getString(R.string.no_permissions))));
                        }
                    });

            }

        } catch (Exception e) {
            callbackContext.error(e.toString());
        }
        // Any action other than scan gets no reply.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {

            // requestCode and resultCode are not checked, so any result whose intent has a
            // result_data string answers the pending scan. A null intent throws here and is
            // answered by the catch below.
            String result = intent.getStringExtra("result_data");
            // With no result_data the stored callback is kept, so further scan requests stay
            // ignored until a result arrives.
            if (result != null) {
                if (this.wvCallBackContext != null) {

                    ScanResult scanResult = new ScanResult(result);
                    PluginResult pluginResult = PluginResult.createSuccess(scanResult);
                    // The reply is a success PluginResult with code 0 whose data holds the scanned
                    // text as code.
                    pluginResult.setCode(0);
                    pluginResult.setMsg("扫描成功");

                    this.wvCallBackContext.success(GsonWrap.toJson(pluginResult));
                    this.wvCallBackContext = null;
                }
            }

        } catch (Exception e) {

            if (this.wvCallBackContext != null) {

                // Failure replies use a fixed message and also clear the pending callback so a new
                // scan can start.
                PluginResult pluginResult = PluginResult.createError("扫描失败");
                this.wvCallBackContext.error(GsonWrap.toJson(pluginResult));
                this.wvCallBackContext = null;
            }
        }
    }

    public static class ScanResult {

        private String code;

        public ScanResult(String code) {
            this.code = code;
        }
    }
}
