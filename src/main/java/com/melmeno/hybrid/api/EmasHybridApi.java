/*
 * Registers the container's JS-bridge plugins with the WindVane plugin manager and lets callers
 * add or remove their own plugins by name. setup initialises the bridge, then binds the Call,
 * Navigator and Storage names to their plugin classes, and registers the Mtop plugin only when its
 * class can be loaded at run time. The class cannot be instantiated; every entry point is static.
 */
package com.melmeno.hybrid.api;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.melmeno.hybrid.api.call.EHApiCall;
import com.melmeno.hybrid.api.navigator.EHApiNavigator;
import com.melmeno.hybrid.api.storage.EHApiStorage;
import com.taobao.mtop.MtopWVPluginRegister;

public class EmasHybridApi {

    private EmasHybridApi() {
        // Throwing here means that even reflective construction fails, so the class stays a holder
        // of static methods only.
        throw new AssertionError();
    }

    /**
     * 初始化系统API插件
     * <p> 该函数建议在SDK初始化时调用
     */
    public static void setup() {
        WVJsBridge.getInstance().init();
        WVPluginManager.registerPlugin(APIName.API_CALL, EHApiCall.class);
        WVPluginManager.registerPlugin(APIName.API_NAVIGATOR, EHApiNavigator.class);
        WVPluginManager.registerPlugin(APIName.API_STORAGE, EHApiStorage.class);
        // Probing first keeps setup from failing when the Mtop register class is absent from the
        // runtime.
        if (checkMtopPluginAvailable()) {
            MtopWVPluginRegister.register();
        }
    }

    /**
     * 自定义注册JS-Bridge插件
     * <p>
     * 约定Native实现的类，需要继承{#link android.taobao.windvane.jsbridge.WVApiPlugin}
     *
     * @param name   JsApi名字
     * @param plugin Plugin的实现类
     */
    public static void registerPlugin(String name, Class<? extends WVApiPlugin> plugin) {
        WVPluginManager.registerPlugin(name, plugin);
    }

    /**
     * 取消Plugin注册
     *
     * @param name JsApi名字
     */
    public static void unregisterPlugin(String name) {
        WVPluginManager.unregisterPlugin(name);
    }

    public static class APIName {
        final static String API_CALL = "Call";
        final static String API_NAVIGATOR = "Navigator";
        final static String API_STORAGE = "Storage";
    }

    private static boolean checkMtopPluginAvailable() {
        boolean ok;
        try {
            // Class.forName throws ClassNotFoundException when the class is absent, and
            // NoClassDefFoundError can arise when it is present but a class it depends on is not;
            // both count as unavailable.
            Class.forName("com.taobao.mtop.MtopWVPluginRegister");
            ok = true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            ok = false;
        }
        return ok;
    }

}
