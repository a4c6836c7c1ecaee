package android.taobao.windvane.jsbridge;

import android.taobao.windvane.util.TaoLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of bridge modules: module name to plugin class. Registering a name again replaces
 * its class; the bridge reads the registry on every call, so changes apply to the next call.
 */
public class WVPluginManager {

    private static final String TAG = "WVPluginManager";

    private static final Map<String, Class<? extends WVApiPlugin>> plugins =
            new ConcurrentHashMap<>();

    private WVPluginManager() {
    }

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
        if (name == null || name.isEmpty() || plugin == null) {
            TaoLog.w(TAG, "registerPlugin ignored: name=" + name + ", class=" + plugin);
            return;
        }
        plugins.put(name, plugin);
        TaoLog.d(TAG, "registered " + name + " -> " + plugin.getName());
    }

    public static void unregisterPlugin(String name) {
        if (name == null) {
            return;
        }
        if (plugins.remove(name) != null) {
            TaoLog.d(TAG, "unregistered " + name);
        }
    }

    /** The class registered under the name, or null. */
    static Class<? extends WVApiPlugin> getPluginClass(String name) {
        return name == null ? null : plugins.get(name);
    }
}
