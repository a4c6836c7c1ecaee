// Replacement for the ZCache package cache: where its package config would come from.
package com.taobao.zcache.config;

/**
 * Sources of the package config.
 */
public enum ConfigOrigin {
    MTOP,
    ORANGE
}
