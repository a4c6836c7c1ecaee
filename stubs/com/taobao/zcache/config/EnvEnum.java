// Replacement for the ZCache package cache: the server environment it would talk to.
package com.taobao.zcache.config;

/**
 * ZCache environments.
 */
public enum EnvEnum {
    ONLINE,
    DAILY
}
