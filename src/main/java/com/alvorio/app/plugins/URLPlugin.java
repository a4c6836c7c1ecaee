/*
 * Opens links and the map app for the page by reading fields from the JSON param and calling the
 * shared EMASWebViewActivity, then replying with a Result of code "0".
 */
package com.alvorio.app.plugins;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;

import com.alvorio.app.act.EMASWebViewActivity;
import com.alvorio.app.util.GsonWrap;

import org.json.JSONObject;

/**
 * WindVane调用URL类插件
 */
public class URLPlugin extends WVApiPlugin {

    public static final String MODULE_NAME = "URL";

    public static final String METHOD_OPEN_URL = "openURL";
    public static final String METHOD_OPEN_AMAP = "openAMAP";

    /**
     * Returns false only for an unknown action. Errors go to the callback as the exception message.
     */
    @Override
    protected boolean execute(final String action, final String param,
                              final WVCallBackContext callbackContext) {
        try {
            if(METHOD_OPEN_URL.equals(action)) {
                JSONObject json = new JSONObject(param);
                // A missing url gives an empty string, which is passed on unchanged.
                String urlStr = json.optString("url");
                EMASWebViewActivity.shared().openUrl(urlStr);
                // Replies success once openUrl returns; its outcome is not reported.
                callbackContext.success(GsonWrap.toJson(new Result("0")));
            } else if(METHOD_OPEN_AMAP.equals(action)) {
                JSONObject json = new JSONObject(param);
                // optDouble yields NaN when lat or lon is missing or not numeric, and that NaN is
                // passed to openAMAP; poiName defaults to an empty string.
                Double lat = json.optDouble("lat");
                Double lon = json.optDouble("lon");
                String poiName = json.optString("poiName");
                // 调用高德地图
                EMASWebViewActivity.shared().openAMAP(lat, lon, poiName);
                callbackContext.success(GsonWrap.toJson(new Result("0")));
            } else {
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
        return true;
    }

    /**
     * Reply body with the given code and success always true, serialized by GsonWrap.
     */
    public static class Result {

        private String code;
        private Boolean success;
        public Result(String code) {
            this.code = code;
            this.success = true;
        }
    }
}
