package android.taobao.windvane.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.util.TaoLog;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WindVane WebView: a system WebView with JavaScript on, whose clients join the page to the
 * JS bridge and the event service.
 * <ul>
 * <li>navigating to {@code hybrid://...} calls {@link WVJsBridge#callMethod} and the navigation is
 * consumed;</li>
 * <li>each resource request is offered as event 1004; a {@link WVWrapWebResourceResponse} answer
 * is served instead of the network (status 200);</li>
 * <li>a main-frame load error is sent as event 1010; a String answer is loaded as the new url;</li>
 * <li>a console message at ERROR level is sent as event 1009 with the args (message, page url,
 * Integer line number, source url).</li>
 * </ul>
 */
public class WVWebView extends WebView implements IWVWebView {

    private static final String TAG = "WVWebView";

    /** Urls with this prefix are bridge calls, not pages. */
    public static final String BRIDGE_SCHEME = "hybrid://";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WVWebView(Context context) {
        super(context);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WVClient());
        setWebChromeClient(new WVChromeClient());
    }

    /**
     * Runs the script in the page with evaluateJavascript(script, null). Called off the main thread,
     * the run is posted to the main looper.
     */
    @Override
    public void evaluateJavascript(final String script) {
        if (script == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Also drops this WebView's plugin instances from the bridge.
     */
    @Override
    public void destroy() {
        WVJsBridge.getInstance().release(this);
        super.destroy();
    }

    /** Sends a bridge url to the bridge; true when the url was one. */
    private boolean routeBridgeUrl(String url) {
        if (url != null && url.startsWith(BRIDGE_SCHEME)) {
            WVJsBridge.getInstance().callMethod(this, url);
            return true;
        }
        return false;
    }

    /** Event 1010 for a failed main-frame load; a String answer is loaded in its place. */
    private void onMainFrameError(String failingUrl) {
        WVEventResult result = WVEventService.getInstance().onEvent(1010, this, failingUrl);
        if (result.isSuccess && result.resultObj instanceof String) {
            TaoLog.d(TAG, "load error on " + failingUrl + ", loading " + result.resultObj);
            loadUrl((String) result.resultObj);
        }
    }

    private static String urlOf(WebResourceRequest request) {
        return request.getUrl() != null ? request.getUrl().toString() : null;
    }

    private class WVClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return routeBridgeUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return routeBridgeUrl(urlOf(request));
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WVEventResult result =
                    WVEventService.getInstance().onEvent(1004, WVWebView.this, urlOf(request));
            if (result.isSuccess && result.resultObj instanceof WVWrapWebResourceResponse) {
                WVWrapWebResourceResponse wrap = (WVWrapWebResourceResponse) result.resultObj;
                return new WebResourceResponse(wrap.mMimeType, wrap.mEncoding, 200, "OK",
                        wrap.mHeaders, wrap.mInputStream);
            }
            return super.shouldInterceptRequest(view, request);
        }

        // Before API 23 only this form is called, and only for the main frame.
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            onMainFrameError(failingUrl);
        }

        // super is not called: it would hand main-frame errors to the form above a second time.
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            if (request.isForMainFrame()) {
                onMainFrameError(urlOf(request));
            }
        }
    }

    private class WVChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                String pageUrl = getUrl();
                WVEventService.getInstance().onEvent(1009, WVWebView.this, pageUrl,
                        consoleMessage.message(), pageUrl,
                        Integer.valueOf(consoleMessage.lineNumber()), consoleMessage.sourceId());
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
