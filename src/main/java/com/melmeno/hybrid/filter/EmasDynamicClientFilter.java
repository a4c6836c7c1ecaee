/*
 * Listens for WindVane events and, on event 1010 with a non-null URL, looks up the dynamic URL
 * record that EmasHybrid keeps for that URL and redirects the load to the record's old URL. The
 * record is marked restored before the old URL is returned, so a repeat of the same event for that
 * record passes through. Every other event, a URL with no record, or a record without an old URL
 * yields an unhandled result.
 */
package com.melmeno.hybrid.filter;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.melmeno.hybrid.EmasHybrid;

public class EmasDynamicClientFilter implements WVEventListener {


    /**
     * 动态资源加载失败时，回退到原始URL加载
     *
     * @param event 拦截事件代码
     * @param ctx   上下文
     * @param args  参数
     * @return 拦截结果
     */
    @Override
    public WVEventResult onEvent(int event, WVEventContext ctx, Object... args) {
        if (event == 1010
                && ctx.url != null)
        {
            // A non-http URL is only logged as a warning; it is still looked up below.
            if (!ctx.url.startsWith("http")){
                TaoLog.w(EmasHybrid.getInstance().TAG, "request resource url is not start with http, may be error occur !");
            }
            TaoLog.d(EmasHybrid.getInstance().TAG, "dynamic fail for url: " + ctx.url);
            EmasHybrid.DynamicUrlInfo urlInfo = EmasHybrid.getInstance().getDynamicUrlInfoByUrl(ctx.url);

            if (urlInfo != null
                    && !urlInfo.isRestored()
                    && !TextUtils.isEmpty(urlInfo.getOldUrl()))
            {
                urlInfo.setRestored(true);
                // 原始URL不为空，则做一次标记，然后加载原始资源
                return new WVEventResult(true, urlInfo.getOldUrl());
            }

        }

        return new WVEventResult(false);
    }
}
