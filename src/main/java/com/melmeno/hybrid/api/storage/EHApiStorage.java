/*
 * Serves the JS bridge's Storage calls by dispatching the setItem, getItem and removeItem actions
 * to handlers that read a JSON params string. Each handler first offers the request to the storage
 * adapter from the EmasHybrid config when one is set, and falls back to key-value storage through
 * SPUtils with the plugin's context when there is no adapter or it returns false. Results go back
 * through the callback as plain success, success with a data field, or an error whose msg is
 * HY_PARAM_ERR for empty params (and, in setItem, an empty key) or WVResult.FAIL when the JSON
 * cannot be parsed.
 */
package com.melmeno.hybrid.api.storage;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.melmeno.container.module.storage.SPUtils;
import com.melmeno.hybrid.EmasHybrid;

import org.json.JSONException;
import org.json.JSONObject;

public class EHApiStorage extends WVApiPlugin{

    @Override
    public boolean execute(String action, String params, WVCallBackContext callback) {
        // Matching is exact and case-sensitive, so an action such as "SetItem" falls through to
        // the false branch.
        if("setItem".equals(action)) {
            setItem(params, callback);
        }else if("getItem".equals(action)) {
            getItem(params, callback);
        }else if("removeItem".equals(action)) {
            removeItem(params, callback);
        }else {
            return false;
        }
        // An unknown action returned false above, so the bridge answers it.
        return true;
    }

    private void removeItem(String params, WVCallBackContext callback){
        // Without a callback no result can be reported, so the request is dropped before any
        // storage is touched.
        if(callback == null){
            return;
        }
        if(!TextUtils.isEmpty(params)){
            try{
                // 插件模式
                if(EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance()
                        .getConfig()
                        .getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().removeItem(
                        params, callback)) {
                    // The adapter returning true means it removed the item; success is sent here,
                    // whereas in getItem the adapter answers the call itself.
                    callback.success();
                    return;
                }

                //默认存储模式
                JSONObject jsonObject = new JSONObject(params);
                // optString returns "" when "key" is absent, and removeItem, unlike setItem,
                // passes that value on to SPUtils without a check.
                String key = jsonObject.optString("key");
                SPUtils.remove(mContext, key);
                callback.success();
            }catch (JSONException e){
                WVResult result = new WVResult();
                result.addData("msg", WVResult.FAIL);
                callback.error(result);
            }
        }else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

    private void getItem(String params, WVCallBackContext callback){
        if(callback == null){
            return;
        }
        if(!TextUtils.isEmpty(params)){
            try{

                // 插件模式
                if(EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance()
                        .getConfig()
                        .getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().getItem(
                        params, callback)) {
                    // The adapter handles the read and answers the call with the value itself.
                    return;
                }

                //默认存储模式
                JSONObject jsonObject = new JSONObject(params);
                String key = jsonObject.optString("key");
                // The cast assumes values were stored as strings; a key with no stored value
                // yields the "" default, so JS receives data "" rather than an error.
                String data = (String) SPUtils.get(mContext, key, "");
                WVResult result = new WVResult();
                result.addData("data", data);
                callback.success(result);
            }catch (JSONException e){
                WVResult result = new WVResult();
                result.addData("msg", WVResult.FAIL);
                callback.error(result);
            }
        }else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

    private void setItem(String params, WVCallBackContext callback){
        if(callback == null){
            return;
        }
        if(!TextUtils.isEmpty(params)){
            try{

                // 插件模式
                if(EmasHybrid.getInstance().getConfig() != null && EmasHybrid.getInstance()
                        .getConfig()
                        .getStorageAdapter() != null && EmasHybrid.getInstance().getConfig().getStorageAdapter().setItem(
                        params, callback)) {
                    // As in removeItem, a true return from the adapter means the write is done,
                    // and success is reported here.
                    callback.success();
                    return;
                }

                //默认存储模式
                JSONObject jsonObject = new JSONObject(params);
                // Example: params {"key":"token","value":"abc"} stores "abc" under "token"; a
                // missing "value" stores "", while a missing or empty key is rejected below.
                String key = jsonObject.optString("key");
                String data = jsonObject.optString("value");
                if(TextUtils.isEmpty(key)){
                    WVResult result = new WVResult();
                    result.addData("msg", "HY_PARAM_ERR");
                    callback.error(result);
                    return;
                }
                SPUtils.put(mContext, key, data);
                callback.success();
            }catch (JSONException e){
                WVResult result = new WVResult();
                result.addData("msg", WVResult.FAIL);
                callback.error(result);
            }
        }else {
            WVResult result = new WVResult();
            result.addData("msg", "HY_PARAM_ERR");
            callback.error(result);
        }
    }

}
