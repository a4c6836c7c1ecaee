/*
 * Turns JavaScript errors reported through WindVane event 1009 into business-error records and
 * sends them through BizErrorService. onEvent takes the message, page URL, line number and bundle
 * URL from args in that order, passes them to sendJsError and marks the event handled. sendJsError
 * builds an H5_ERROR record aggregated by content and keyed by the bundle URL without its scheme,
 * which exceptionUrl strips.
 */
package com.melmeno.hybrid.filter;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.melmeno.hybrid.EmasHybrid;
import com.melmeno.hybrid.monitor.BizErrorService;

public class EmasJSErrorClientFilter implements WVEventListener {

    @Override
    public WVEventResult onEvent(int event, WVEventContext ctx, Object... args) {
        if (event == 1009
                && ctx.url != null)
        {
            if (!ctx.url.startsWith("http")){
                TaoLog.w(EmasHybrid.getInstance().TAG, "request resource url is not start with http, may be error occur !");
            }
            TaoLog.d(EmasHybrid.getInstance().TAG, "received js error under url: " + ctx.url);
            // args must hold at least four entries typed String, String, Integer, String in this
            // order; a wrong type or a shorter array throws here, outside sendJsError's catch.
            sendJsError(ctx, (String) args[0], (String) args[1], (Integer) args[2], (String) args[3]);
            return new WVEventResult(true, null);
        }
        return new WVEventResult(false);
    }

    /**
     * 发送Js错误信息
     */
    private void sendJsError(final WVEventContext ctx,
                             String message,
                             String pageUrl,
                             Integer lineNumber,
                             String jsBundleUrl) {


        // The webView supplies the Context used for sending, so with no webView the error is
        // dropped without a log.
        if(ctx.webView == null) return;

        try {

            BizErrorModule bizErrorModule = new BizErrorModule();
            bizErrorModule.businessType = "H5_ERROR";
            bizErrorModule.aggregationType = AggregationType.CONTENT;
            if (!TextUtils.isEmpty(jsBundleUrl)) {
                String exceptionCode =
                        exceptionUrl(jsBundleUrl); //bundleurl去掉协议头后作为exceptionCode
                //exceptionCode不能超过1024个字符
                if (exceptionCode.length() > 1024)
                {
                    exceptionCode = exceptionCode.substring(0, 1024);
                }
                bizErrorModule.exceptionCode = exceptionCode;
                bizErrorModule.exceptionDetail = jsBundleUrl;


            } else {
                TaoLog.e(EmasHybrid.getInstance().TAG, "bundle url is null");
            }
            // The mapping is lineNumber to exceptionArg1, message to exceptionArg2 and pageUrl to
            // exceptionArg3, which is not the parameter order.
            if (lineNumber != null) {
                bizErrorModule.exceptionArg1 = String.valueOf(lineNumber);
            }
            if (message != null) {
                bizErrorModule.exceptionArg2 = message;
            }
            if (pageUrl != null) {
                bizErrorModule.exceptionArg3 = pageUrl;
            }
            // Records the thread that delivered the event, that is the caller's own thread.
            bizErrorModule.thread = Thread.currentThread();
            BizErrorService.sendBizError(ctx.webView.getContext(), bizErrorModule);

            TaoLog.d(EmasHybrid.getInstance().TAG, "send error message " + message);
        }
        catch (Exception e)
        {

            // Any failure while building or sending is logged and swallowed, and onEvent still
            // reports the event as handled.
            TaoLog.e(EmasHybrid.getInstance().TAG, "build H5 js error callback data err", e);


        }
    }

    /**
     * 去掉URL的协议头
     */
    private String exceptionUrl(String url) {


        if (url.startsWith("https:")) {
            return url.substring("https://".length());
        }
        if (url.startsWith("http:")) {
            return url.substring("http://".length());
        }
        return url;
    }
}
