// Replacement for the Orange config client and server: the listener told when a named config changes.
package com.taobao.orange;

/**
 * Hears updates of the config names it was registered for.
 */
public interface OrangeConfigListenerV1 {

    /**
     * @param name      the config name that changed; read it with {@link OrangeConfig#getConfigs(String)}
     * @param fromCache true when the values come from a local cache rather than a push
     */
    void onConfigUpdate(String name, boolean fromCache);
}
