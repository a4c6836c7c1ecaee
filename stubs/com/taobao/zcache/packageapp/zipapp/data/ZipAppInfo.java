// Replacement for the ZCache package cache: what is known of an installed package.
package com.taobao.zcache.packageapp.zipapp.data;

/**
 * An installed package: its name, version and sequence number.
 */
public class ZipAppInfo {

    public String name;
    public String installedVersion;
    public long installedSeq;
}
