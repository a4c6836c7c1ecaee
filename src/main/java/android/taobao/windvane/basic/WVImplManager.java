/*
 * Lazily created, process-wide registry that maps names to IWVBase implementations.
 */
package android.taobao.windvane.basic;

import java.util.HashMap;
import java.util.Map;

/**
 * 实例管理器
 */
public class WVImplManager {
    private static WVImplManager manager;

    public static WVImplManager getInstance() {
        if (manager == null) {
            synchronized (WVImplManager.class) {
                if (manager == null) {
                    manager = new WVImplManager();
                }
            }
        }
        return manager;
    }

    private Map<String, IWVBase> implMap;

    private WVImplManager() {
        if (implMap == null) {
            implMap = new HashMap<>();
        }
    }

    /**
     * A second put with the same name replaces the earlier instance.
     */
    public void put(String name, IWVBase impl) {
        implMap.put(name, impl);
    }

    /**
     * Returns null for a name that was never put.
     */
    public IWVBase getImpl(String name) {
        return implMap.get(name);
    }

}
