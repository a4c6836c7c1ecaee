package android.taobao.windvane.webview;

/**
 * Listener for UC core events: the core became ready, the core type switched, or the setup failed.
 */
public interface CoreEventCallback {

    void onUCCorePrepared();

    void onCoreSwitch();

    void onError();
}
