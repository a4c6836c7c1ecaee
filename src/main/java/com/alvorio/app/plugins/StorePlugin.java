/*
 * Gives the page a string key-value store backed by one private SharedPreferences file opened in
 * initialize. get and remove take param as the bare key, set takes a JSON object of keys to
 * values, and getAll and removeAll ignore param. Each reply is a PluginResult with code 0
 * serialized to JSON, and an exception becomes an error reply carrying its message.
 */
package com.alvorio.app.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;

import com.alvorio.app.util.GsonWrap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StorePlugin extends WVApiPlugin {
    public static final String MODULE_NAME = "store";

    public static final String METHOD_SET = "set";
    public static final String METHOD_GET = "get";
    public static final String METHOD_REMOVE = "remove";
    public static final String METHOD_REMOVE_ALL = "removeAll";
    public static final String METHOD_GET_ALL = "getAll";

    /**
     * Name of the preferences file; changing it leaves values stored under the old name
     * unreachable.
     */
    private static final String STORE_PLUGIN_NAME = "EmasHybrid.StorePlugin";

    private SharedPreferences mSharedPreferences;

    @Override
    public void initialize(Context context, IWVWebView webView) {
        super.initialize(context, webView);
        mSharedPreferences =  context.getSharedPreferences(STORE_PLUGIN_NAME, Context.MODE_PRIVATE);
    }

    @Override
    protected boolean execute(final String action, final String param,
                              final WVCallBackContext callbackContext) {
        try {
            if(METHOD_GET.equals(action)){
                // A missing key gives null data rather than an error.
                String value = mSharedPreferences.getString(param, null);
                PluginResult pluginResult = PluginResult.createSuccess(value);
                pluginResult.setCode(0);
                callbackContext.success(GsonWrap.toJson(pluginResult));

            }else if(METHOD_SET.equals(action)){
                JSONObject jsonObject = new JSONObject(param);
                Iterator<String> keysIterator = jsonObject.keys();
                // 一旦某次提交失败，后续的键不再写入
                boolean commitResult = true;
                while (keysIterator.hasNext()){
                    String key = keysIterator.next();
                    // Values are stored with putString, so get reads them back as strings.
                    String value = jsonObject.getString(key);
                    if(value != null) {
                        // Each key gets its own edit and commit, so keys committed before a
                        // failure stay stored although the reply is an error; e.g. for a then b in
                        // iteration order with b failing, a stays stored.
                        commitResult = commitResult &&
                                mSharedPreferences.edit().putString(key,value).commit();
                    }
                }
                // A failed commit gives an error reply; otherwise the reply has null data.
                if (!commitResult) {
                    callbackContext.error(GsonWrap.toJson(PluginResult.createError("commit failed")));
                    return true;
                }
                PluginResult pluginResult = PluginResult.createSuccess(null);
                pluginResult.setCode(0);
                callbackContext.success(GsonWrap.toJson(pluginResult));

            }else if(METHOD_GET_ALL.equals(action)){
                Map<String,?> values = mSharedPreferences.getAll();
                // Any empty or null map is replaced by a new empty map, so data is serialized as
                // an object.
                if(values == null || values.isEmpty()){
                    values = new HashMap<>();
                }
                PluginResult pluginResult = PluginResult.createSuccess(values);
                pluginResult.setCode(0);
                callbackContext.success(GsonWrap.toJson(pluginResult));

            }else if(METHOD_REMOVE.equals(action)){
                // data is the commit's boolean, so a failed removal still arrives as a success
                // reply with data false; removing an absent key also commits.
                PluginResult pluginResult = PluginResult.createSuccess(
                        mSharedPreferences.edit().remove(param).commit());
                pluginResult.setCode(0);
                callbackContext.success(GsonWrap.toJson(pluginResult));

            }else if(METHOD_REMOVE_ALL.equals(action)){
                // Same for clear: data is whether the commit succeeded.
                PluginResult pluginResult =
                        PluginResult.createSuccess(mSharedPreferences.edit().clear().commit());
                pluginResult.setCode(0);
                callbackContext.success(GsonWrap.toJson(pluginResult));
            }
        }catch (Exception e){
            e.printStackTrace();
            callbackContext.error(GsonWrap.toJson(PluginResult.createError(e.getMessage())));
        }
        // An action matching no branch gets no reply.
        return true;
    }
}
