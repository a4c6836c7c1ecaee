package android.taobao.windvane.jsbridge;

import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.IWVWebView;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers one bridge call by running a script in the calling page:
 * <pre>
 * window.WindVane&amp;&amp;window.WindVane.onSuccess('&lt;reqId&gt;',"&lt;payload&gt;")
 * window.WindVane&amp;&amp;window.WindVane.onFailure('&lt;reqId&gt;',"&lt;payload&gt;")
 * </pre>
 * The payload is always passed as a JS string literal: the String given, the WVResult's JSON, or
 * "{}" when nothing is given. It may be answered from any thread, and answers its call once: the
 * first reply is evaluated, a later one is logged and dropped.
 */
public class WVCallBackContext {

    private static final String TAG = "WVCallBackContext";

    private static final String EMPTY_PAYLOAD = "{}";

    private final IWVWebView webView;

    private final String reqId;

    private final AtomicBoolean answered = new AtomicBoolean(false);

    public WVCallBackContext(IWVWebView webView, String reqId) {
        this.webView = webView;
        this.reqId = reqId;
    }

    public void success() {
        reply("onSuccess", EMPTY_PAYLOAD);
    }

    public void success(String payload) {
        reply("onSuccess", payload);
    }

    /** Replies with the result's JSON; its ret is HY_SUCCESS unless set. */
    public void success(WVResult result) {
        reply("onSuccess", result != null ? result.toJsonString() : EMPTY_PAYLOAD);
    }

    public void error(String payload) {
        reply("onFailure", payload);
    }

    /** Replies with the result's JSON; its ret is HY_FAILED unless set. */
    public void error(WVResult result) {
        reply("onFailure", result != null ? result.toJsonString(WVResult.FAIL) : EMPTY_PAYLOAD);
    }

    private void reply(String function, String payload) {
        String script = "window.WindVane&&window.WindVane." + function + "('" + jsSingleQuoted(reqId)
                + "'," + jsString(payload) + ")";
        if (!answered.compareAndSet(false, true)) {
            TaoLog.w(TAG, "already answered " + reqId + ", dropped: " + script);
            return;
        }
        if (webView == null) {
            TaoLog.w(TAG, "no WebView to answer " + reqId + ": " + script);
            return;
        }
        TaoLog.d(TAG, script);
        webView.evaluateJavascript(script);
    }

    /**
     * The payload as a double-quoted JS string literal (a null payload becomes ""). The line
     * separators U+2028/U+2029, which older JS engines refuse inside literals, are escaped too.
     */
    private static String jsString(String payload) {
        return JSONObject.quote(payload == null ? "" : payload)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /** The request id made safe between single quotes. */
    private static String jsSingleQuoted(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
