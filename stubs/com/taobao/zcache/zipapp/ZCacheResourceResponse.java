// Replacement for the ZCache package cache: one resource served from an installed package.
package com.taobao.zcache.zipapp;

import java.io.InputStream;
import java.util.Map;

/**
 * A cached resource: its type, text encoding, body and response headers.
 */
public class ZCacheResourceResponse {

    public String mimeType;
    public String encoding;
    public InputStream inputStream;
    public Map<String, String> headers;
}
