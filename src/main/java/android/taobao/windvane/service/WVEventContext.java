package android.taobao.windvane.service;

import android.taobao.windvane.webview.IWVWebView;

/**
 * Where an event comes from: the WebView and the url it concerns. Both are null for notices that
 * are not tied to a page (for example the core events 3016 and 3017).
 */
public class WVEventContext {

    public IWVWebView webView;

    public String url;

    public WVEventContext() {
    }

    public WVEventContext(IWVWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
