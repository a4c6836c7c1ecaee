/*
 * Serves WebView resource requests from the ZCache package cache while ZCache is enabled in
 * EmasHybrid. For events 1004 and 1008 with a URL, onEvent asks ZCacheRuntime for a cached
 * response; on a hit that has a stream it wraps the response with getWrapResourceResponse, adds
 * the installed package's version, sequence and name as headers, and returns it as the handled
 * result. Misses are only logged, and every other path returns an unhandled result so the WebView
 * loads the resource normally.
 */
package com.melmeno.hybrid.filter;

import android.os.Build;
import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.WVWrapWebResourceResponse;

import com.alibaba.fastjson.JSON;
import com.melmeno.hybrid.EmasHybrid;
import com.taobao.zcache.ZCacheRuntime;
import com.taobao.zcache.packageapp.zipapp.data.ZipAppInfo;
import com.taobao.zcache.zipapp.ZCacheResourceResponse;

import java.util.Map;

public class EmasZcacheWebViewClientFilter implements WVEventListener {


    @Override
    public WVEventResult onEvent(int event, WVEventContext ctx, Object... args) {

        // A null context or disabled ZCache returns before any lookup, so none of the logging or
        // cache work below runs.
        if(ctx == null) return new WVEventResult(false);
        if(!EmasHybrid.getInstance().isZcacheEnable()){
            return new WVEventResult(false);
        }

        if ((event == 1004
                || event == 1008)
                && ctx.url != null)
        {

            if (!ctx.url.startsWith("http")){
                TaoLog.w(EmasHybrid.getInstance().TAG, "request resource url is not start with http, may be error occur !");
            }
            TaoLog.d(EmasHybrid.getInstance().TAG, "intercept url: " + ctx.url + ", before get zcache");
            // startTime only feeds the cost figure in the hit log, which is read right after
            // wrapping.
            long startTime = System.currentTimeMillis();
            ZCacheResourceResponse zCacheResponse
                    = ZCacheRuntime.getZCacheResourceResponse(ctx.url);
            WVWrapWebResourceResponse cacheResponse;
            // A response without an inputStream is treated as a miss, since there would be no body
            // to hand to the WebView.
            if (zCacheResponse != null && zCacheResponse.inputStream != null) {
                cacheResponse = getWrapResourceResponse(zCacheResponse);
                TaoLog.d(EmasHybrid.getInstance().TAG, "ZCache预加载命中, read ZCache cost time " + (System.currentTimeMillis() - startTime));
                if (cacheResponse != null) {
                    // Package info is looked up separately by URL; if none is found the cached
                    // response is still returned, only without the v, s and name headers.
                    ZipAppInfo zipAppInfo = ZCacheRuntime.getAppInfoByUrl(ctx.url);
                    if (zipAppInfo != null) {
                        cacheResponse.mHeaders.put("v", zipAppInfo.installedVersion);
                        cacheResponse.mHeaders.put("s", String.valueOf(zipAppInfo.installedSeq));
                        cacheResponse.mHeaders.put("name", zipAppInfo.name);
                    }
                    return new WVEventResult(true, cacheResponse);
                }
            }else {
                if (zCacheResponse == null) {
                    TaoLog.d(EmasHybrid.getInstance().TAG, "ZCache预加载未命中, ZCacheResponse is null! ->  " + ctx.url);
                }else {
                    try {
                        // Header serialisation is wrapped so that a JSON failure falls back to a
                        // shorter miss log instead of escaping the listener.
                        Map<String, String> responseHeader = zCacheResponse.headers;
                        if(responseHeader != null){
                            TaoLog.d(EmasHybrid.getInstance().TAG, "ZCache预加载未命中 ->  " + ctx.url + ", ZCache response header is: " + JSON.toJSONString(responseHeader));
                        }
                    }catch (Exception e){
                        TaoLog.d(EmasHybrid.getInstance().TAG, "ZCache预加载未命中! -> " + ctx.url);
                    }
                }
            }
        }

        return new WVEventResult(false);
    }

    /**
     * 将ZCache响应包装为WebView资源响应
     */
    private WVWrapWebResourceResponse getWrapResourceResponse(ZCacheResourceResponse zCacheResourceResponse) {
       if(zCacheResourceResponse != null){
           // On API 21 and above the cached headers are passed along; below it the wrapper gets
           // null headers.
           if (Build.VERSION.SDK_INT >= 21) {
               return new WVWrapWebResourceResponse(zCacheResourceResponse.mimeType,
                       zCacheResourceResponse.encoding,
                       zCacheResourceResponse.inputStream,
                       zCacheResourceResponse.headers
               );
           }else {
               return new WVWrapWebResourceResponse(zCacheResourceResponse.mimeType,
                       zCacheResourceResponse.encoding,
                       zCacheResourceResponse.inputStream, null
               );
           }
       }else {
           return null;
       }
    }
}
