/*
 * Holds the cookie black list string, empty by default, in one lazily created shared instance.
 */
package android.taobao.windvane.config;

/**
 * 配置数据
 */
public class WVCookieConfigData {
    public String cookieBlackList = "";

    private static WVCookieConfigData global;

    /**
     * 获取单例
     */
    public synchronized static WVCookieConfigData obtainCookieConfigData() {
        if (global ==null) {
            global = new WVCookieConfigData();
        }
        return global;
    }

}
