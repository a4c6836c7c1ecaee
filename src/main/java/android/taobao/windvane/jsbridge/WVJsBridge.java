package android.taobao.windvane.jsbridge;

import android.content.Intent;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.IWVWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * JS桥: turns a page's bridge url into a plugin call.
 * <p>
 * A url {@code hybrid://<Module>:<reqId>/<action>?<url-encoded params>} calls
 * {@code executeSafe(action, params, new WVCallBackContext(webView, reqId))} on the module's
 * plugin. Each WebView has its own instance of each module, made from the registered class on
 * first use and initialised once. An unknown module, or a plugin answering false, gets the error
 * reply {"ret":"HY_NO_HANDLER"} through the call's context, so it reaches the page only when the
 * plugin has not answered the call itself.
 * <p>
 * The instances are dropped by {@link #release(IWVWebView)} (WVWebView.destroy() calls it). The
 * weak keys alone would not free them, since each plugin holds its WebView.
 */
public class WVJsBridge {

    private static final String TAG = "WVJsBridge";

    private static final String SCHEME = "hybrid://";

    private static volatile WVJsBridge instance;

    /** The live plugin instances: WebView -> module name -> plugin. */
    private final Map<IWVWebView, Map<String, WVApiPlugin>> instances = new WeakHashMap<>();

    public static WVJsBridge getInstance() {
        if (instance == null) {
            synchronized (WVJsBridge.class) {
                if (instance == null) {
                    instance = new WVJsBridge();
                }
            }
        }
        return instance;
    }

    private WVJsBridge() {
    }

    /**
     * Logs that the bridge is ready; calls work before it too.
     */
    public void init() {
        TaoLog.d(TAG, "bridge initialized");
    }

    /**
     * Runs the bridge call the url names in the given WebView. A url that is not a bridge url, or
     * has no ':' after the module name (so no request id to answer), is logged and dropped.
     */
    public void callMethod(IWVWebView webView, String url) {
        if (webView == null || url == null || !url.startsWith(SCHEME)) {
            TaoLog.w(TAG, "not a bridge call: " + url);
            return;
        }
        String rest = url.substring(SCHEME.length());
        String params = "";
        int query = rest.indexOf('?');
        if (query >= 0) {
            params = decode(rest.substring(query + 1));
            rest = rest.substring(0, query);
        }
        int colon = rest.indexOf(':');
        if (colon < 0) {
            TaoLog.w(TAG, "no request id in bridge call: " + url);
            return;
        }
        String module = rest.substring(0, colon);
        String reqId;
        String action;
        int slash = rest.indexOf('/', colon + 1);
        if (slash >= 0) {
            reqId = rest.substring(colon + 1, slash);
            action = rest.substring(slash + 1);
        } else {
            reqId = rest.substring(colon + 1);
            action = "";
        }

        WVCallBackContext callback = new WVCallBackContext(webView, reqId);
        WVApiPlugin plugin = pluginFor(webView, module);
        if (plugin == null) {
            TaoLog.w(TAG, "no plugin registered for " + module + " (" + url + ")");
            replyNoHandler(callback);
            return;
        }
        TaoLog.d(TAG, "call " + module + "." + action + " req " + reqId + " params " + params);
        if (!plugin.executeSafe(action, params, callback)) {
            TaoLog.w(TAG, module + "." + action + " not handled");
            replyNoHandler(callback);
        }
    }

    /**
     * Forwards an activity result to every live plugin instance whose module is still registered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<WVApiPlugin> targets = new ArrayList<>();
        synchronized (instances) {
            for (Map<String, WVApiPlugin> plugins : instances.values()) {
                for (Map.Entry<String, WVApiPlugin> entry : plugins.entrySet()) {
                    if (isCurrent(entry.getKey(), entry.getValue())) {
                        targets.add(entry.getValue());
                    }
                }
            }
        }
        for (WVApiPlugin plugin : targets) {
            try {
                plugin.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                TaoLog.e(TAG, plugin.getClass().getName() + " failed in onActivityResult", e);
            }
        }
    }

    /**
     * Drops the WebView's plugin instances; later results and calls no longer reach them.
     */
    public void release(IWVWebView webView) {
        if (webView == null) {
            return;
        }
        synchronized (instances) {
            instances.remove(webView);
        }
    }

    /**
     * The WebView's instance of the module: the cached one while the module is still registered
     * with its class, else a new one made from the registered class and initialised. Null when the
     * module is not registered or its instance cannot be made.
     */
    private WVApiPlugin pluginFor(IWVWebView webView, String module) {
        Class<? extends WVApiPlugin> cls = WVPluginManager.getPluginClass(module);
        if (cls == null) {
            return null;
        }
        synchronized (instances) {
            Map<String, WVApiPlugin> plugins = instances.get(webView);
            if (plugins == null) {
                plugins = new HashMap<>();
                instances.put(webView, plugins);
            }
            WVApiPlugin plugin = plugins.get(module);
            if (plugin != null && plugin.getClass() == cls) {
                return plugin;
            }
            plugins.remove(module);
            try {
                plugin = cls.getDeclaredConstructor().newInstance();
                plugin.initialize(webView.getContext(), webView);
            } catch (Exception e) {
                TaoLog.e(TAG, "cannot create plugin " + cls.getName() + " for " + module, e);
                return null;
            }
            plugins.put(module, plugin);
            return plugin;
        }
    }

    /** True while the module is registered with the plugin's class. */
    private static boolean isCurrent(String module, WVApiPlugin plugin) {
        return WVPluginManager.getPluginClass(module) == plugin.getClass();
    }

    private static void replyNoHandler(WVCallBackContext callback) {
        WVResult result = new WVResult();
        result.setResult(WVResult.NO_HANDLER);
        callback.error(result);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            TaoLog.w(TAG, "params not url-encoded, passed as is: " + text);
            return text;
        }
    }
}
