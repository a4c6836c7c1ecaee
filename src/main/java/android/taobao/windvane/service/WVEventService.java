package android.taobao.windvane.service;

import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.IWVWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件服务
 * <p>
 * Hands WebView events (1004 resource request, 1009 console error, 1010 main-frame load error,
 * ...) and notices (3016, 3017, ...) to the registered listeners. Forward listeners are asked
 * before backward listeners, each group in the order it was added. The lists are safe to change
 * and read from any thread.
 */
public class WVEventService {

    private static final String TAG = "WVEventService";

    /** Listeners added with this are asked first. */
    public static final int WV_FORWARD_EVENT = -1;

    /** Listeners added with this are asked after the forward ones. */
    public static final int WV_BACKWARD_EVENT = 1;

    private static volatile WVEventService instance;

    private final CopyOnWriteArrayList<WVEventListener> forwardListeners =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<WVEventListener> backwardListeners =
            new CopyOnWriteArrayList<>();

    public static WVEventService getInstance() {
        if (instance == null) {
            synchronized (WVEventService.class) {
                if (instance == null) {
                    instance = new WVEventService();
                }
            }
        }
        return instance;
    }

    private WVEventService() {
    }

    /**
     * Adds a listener. which is {@link #WV_FORWARD_EVENT} for the forward group; any other value
     * puts it in the backward group. The same listener object is added to a group only once.
     */
    public void addEventListener(WVEventListener listener, int which) {
        if (listener == null) {
            return;
        }
        if (which == WV_FORWARD_EVENT) {
            forwardListeners.addIfAbsent(listener);
        } else {
            backwardListeners.addIfAbsent(listener);
        }
    }

    /**
     * Sends a notice that is not tied to a page: every listener hears it with a context whose
     * webView and url are null. The listeners' results are ignored and the answer is always
     * new WVEventResult(false).
     */
    public WVEventResult onEvent(int id) {
        WVEventContext ctx = new WVEventContext();
        tellEach(forwardListeners, id, ctx);
        tellEach(backwardListeners, id, ctx);
        return new WVEventResult(false);
    }

    /**
     * Sends an event from a page. Forward listeners are asked first, then backward ones; the first
     * result whose isSuccess is true is returned and the rest are not asked. Without one the answer
     * is new WVEventResult(false). A listener that throws is logged and skipped.
     */
    public WVEventResult onEvent(int id, IWVWebView webView, String url, Object... args) {
        WVEventContext ctx = new WVEventContext(webView, url);
        WVEventResult result = firstSuccess(forwardListeners, id, ctx, args);
        if (result == null) {
            result = firstSuccess(backwardListeners, id, ctx, args);
        }
        return result != null ? result : new WVEventResult(false);
    }

    private WVEventResult firstSuccess(List<WVEventListener> listeners, int id, WVEventContext ctx,
                                       Object[] args) {
        for (WVEventListener listener : listeners) {
            try {
                WVEventResult result = listener.onEvent(id, ctx, args);
                if (result != null && result.isSuccess) {
                    return result;
                }
            } catch (Exception e) {
                TaoLog.e(TAG, "listener failed on event " + id + ": " + listener, e);
            }
        }
        return null;
    }

    private void tellEach(List<WVEventListener> listeners, int id, WVEventContext ctx) {
        for (WVEventListener listener : listeners) {
            try {
                listener.onEvent(id, ctx);
            } catch (Exception e) {
                TaoLog.e(TAG, "listener failed on notice " + id + ": " + listener, e);
            }
        }
    }
}
