// Replacement for the Orange config client and server: an in-process store of named configs.
// There is no network; updateConfigs(name, map) plays the server's push and tells that name's listeners.
package com.taobao.orange;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the key/value configs per name and the listeners per name.
 */
public class OrangeConfig {

    private static volatile OrangeConfig instance;

    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final Map<String, List<OrangeConfigListenerV1>> listeners = new ConcurrentHashMap<>();

    private OrangeConfig() {
    }

    public static OrangeConfig getInstance() {
        if (instance == null) {
            synchronized (OrangeConfig.class) {
                if (instance == null) {
                    instance = new OrangeConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the listener for each of the names. Registering the same listener twice for a name
     * keeps one entry.
     */
    public void registerListener(String[] names, OrangeConfigListenerV1 listener) {
        if (names == null || listener == null) {
            return;
        }
        for (String name : names) {
            if (name == null) {
                continue;
            }
            List<OrangeConfigListenerV1> list =
                    listeners.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>());
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * @return a copy of the config stored under the name; an empty map when there is none
     */
    public Map<String, String> getConfigs(String name) {
        if (name == null) {
            return new HashMap<>();
        }
        Map<String, String> config = configs.get(name);
        return config == null ? new HashMap<>() : new HashMap<>(config);
    }

    /**
     * Plays the server's push: stores a copy of the config under the name (null counts as empty) and
     * then calls onConfigUpdate(name, false) on every listener registered for that name.
     */
    public void updateConfigs(String name, Map<String, String> config) {
        if (name == null) {
            return;
        }
        Map<String, String> copy = config == null ? new HashMap<>() : new HashMap<>(config);
        configs.put(name, Collections.unmodifiableMap(copy));
        List<OrangeConfigListenerV1> list = listeners.get(name);
        if (list == null) {
            return;
        }
        for (OrangeConfigListenerV1 listener : list) {
            listener.onConfigUpdate(name, false);
        }
    }
}
