/*
 * Answers the Permission bridge actions by calling checks and requests on the shared
 * EMASWebViewActivity and wrapping the outcome as a Result whose data is a CheckResult with one
 * hasPermission flag. Location requests may hand the callback to the activity, which then answers
 * on its own; otherwise the current state is read and replied at once. An unknown action returns
 * false, and any exception is sent to the callback as its message.
 */
package com.alvorio.app.plugins;

import android.content.Context;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.util.Log;

import com.alvorio.app.act.EMASWebViewActivity;
import com.alvorio.app.util.GsonWrap;

public class PermissionAuth extends WVApiPlugin {

    public static final String MODULE_NAME = "Permission";

    public static final String METHOD_CHECK_LOC_SER = "checkOpenLocService";  // 检测定位服务是否打开
    public static final String METHOD_ASK_LOC_ALWAYS = "askLocationAlways";   // 申请始终定位权限
    public static final String METHOD_ASK_LOC_IN_APP = "askLocationWhenInUse"; // 申请在应用内定位权限
    public static final String METHOD_CHECK_LOC_ALWAYS = "checkLocationAlways"; // 检测始终定位权限
    public static final String METHOD_CHECK_LOC_IN_APP = "checkLocationWhenInUse"; // 检测在应用内定位权限

    public static final String METHOD_CHECK_NG_BATTERY_OPT = "checkIgnoreBatteryOpt";   //  检测忽略电池优化
    public static final String METHOD_ASK_NG_BATTERY_OPT = "askIgnoreBatteryOpt"; // 申请忽略电池优化
    public static final String METHOD_ALER_APP_BG_SET = "alertUserAppBackgroudSettings";   //  应用后台运行设置

    @Override
    public void initialize(Context context, IWVWebView webView) {
        super.initialize(context, webView);
    }

    @Override
    protected boolean execute(String action, String param, WVCallBackContext callbackContext) {
        try {
            if (METHOD_CHECK_LOC_SER.equals(action)) {
                // 检测定位服务是否打开
                CheckResult checkResult = new CheckResult();
                // Reports the activity's checkOpenLocService answer, placed in the hasPermission
                // field.
                checkResult.hasPermission = EMASWebViewActivity.shared().checkOpenLocService();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_ASK_LOC_ALWAYS.equals(action)) {
                // 请求始终定位权限
                if (EMASWebViewActivity.shared().askLocPermission(callbackContext)) return true;
                // Reached only when askLocPermission returned false; a true result means the
                // activity kept the callback and answers later, so returning above avoids a second
                // reply.
                CheckResult checkResult = new CheckResult();
                checkResult.hasPermission = EMASWebViewActivity.shared().checkLocPermission();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_ASK_LOC_IN_APP.equals(action)) {
                // 请求在应用内定位权限
                if (EMASWebViewActivity.shared().askLocPermission(callbackContext)) return true;
                // The when-in-use request uses the same askLocPermission and checkLocPermission
                // calls as the always request, so both actions give the same result.
                CheckResult checkResult = new CheckResult();
                checkResult.hasPermission = EMASWebViewActivity.shared().checkLocPermission();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_CHECK_LOC_ALWAYS.equals(action)) {
                // 检测始终定位权限
                CheckResult checkResult = new CheckResult();
                // Both check actions read the same checkLocPermission, so always and when-in-use
                // are not told apart here.
                checkResult.hasPermission = EMASWebViewActivity.shared().checkLocPermission();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_CHECK_LOC_IN_APP.equals(action)) {
                // 检测在应用内定位权限
                CheckResult checkResult = new CheckResult();
                checkResult.hasPermission = EMASWebViewActivity.shared().checkLocPermission();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_CHECK_NG_BATTERY_OPT.equals(action)) {
                // 检测忽略电池优化
                CheckResult checkResult = new CheckResult();
                // Reports checkIgnoringBatteryOptimization in the same hasPermission field.
                checkResult.hasPermission = EMASWebViewActivity.shared().checkIgnoringBatteryOptimization();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_ASK_NG_BATTERY_OPT.equals(action)) {
                // 申请忽略电池优化
                EMASWebViewActivity.shared().askIgnoringBatteryOptimization(callbackContext);
                // The value reported is read right after the request call returns.
                CheckResult checkResult = new CheckResult();
                checkResult.hasPermission = EMASWebViewActivity.shared().checkIgnoringBatteryOptimization();
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else if (METHOD_ALER_APP_BG_SET.equals(action)) {
                // 提示用户设置应用处于后台的模式
                EMASWebViewActivity.shared().alertUserToAllowBgMode();
                CheckResult checkResult = new CheckResult();
                // Set to true without reading any state, so this reply only confirms that the
                // alert call returned.
                checkResult.hasPermission = true;
                Result permissionResult = new Result();
                permissionResult.data = checkResult;
                callbackContext.success(GsonWrap.toJson(permissionResult));
            } else {
                return false;
            }
        } catch (Exception e) {
            // getMessage may be null; String.valueOf logs it as "null" while the callback gets the
            // raw message.
            String message = e.getMessage();
            Log.e("PermissionAuth", String.valueOf(message));
            callbackContext.error(message);
        }

        // An unknown action returned false above, so the bridge answers it.
        return true;
    }

    @Override
    public boolean executeSafe(String action, String param, WVCallBackContext callbackContex) {
        // Delegates unchanged to the base class.
        return super.executeSafe(action, param, callbackContex);
    }

    /**
     * Reply shape with allowPermit true and an empty erroInfo by default.
     */
    public static class AskResult {
        public Boolean allowPermit;
        public String erroInfo;

        public AskResult() {
            this.allowPermit = true;
            this.erroInfo = "";
        }
    }

    /**
     * Defaults to true; each branch above sets it explicitly before replying.
     */
    public static class CheckResult {
        public Boolean hasPermission;

        public CheckResult() {
            this.hasPermission = true;
        }
    }

    /**
     * Envelope for every reply of this plugin: data holds the CheckResult, code is "0" and success
     * true, so failure only shows through the error callback.
     */
    public static class Result {

        public Object data;
        public String code;
        public Boolean success;

        public Result() {
            this.code = "0";
            this.success = true;
        }
    }
}
