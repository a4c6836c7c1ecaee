package android.taobao.windvane.extra.uc;

import com.uc.webview.export.ServiceWorkerClient;

/**
 * WindVane's service worker client for the UC core. It keeps the engine's default handling of
 * service worker requests; setting it marks the service worker support as set up.
 */
public class WVUCServiceWorkerClient extends ServiceWorkerClient {
}
