package android.taobao.windvane.config;

/**
 * The server environment the SDK works against.
 */
public enum EnvEnum {
    ONLINE,
    DAILY
}
