package android.taobao.windvane.webview;

import android.content.Context;

/**
 * The WebView as the bridge and the plugins see it: its context and a way to run a script in its
 * page.
 */
public interface IWVWebView {

    Context getContext();

    /**
     * Runs the script in the page. May be called from any thread.
     */
    void evaluateJavascript(String script);
}
