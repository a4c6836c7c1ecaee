// Stand-in for the UC web engine (a renderer): the service worker controller singleton.
// It only keeps the client it is given; no service worker ever runs.
package com.uc.webview.export;

/**
 * Holds the service worker client of the process.
 */
public class ServiceWorkerController {

    private static volatile ServiceWorkerController instance;

    private volatile ServiceWorkerClient client;

    private ServiceWorkerController() {
    }

    public static ServiceWorkerController getInstance() {
        if (instance == null) {
            synchronized (ServiceWorkerController.class) {
                if (instance == null) {
                    instance = new ServiceWorkerController();
                }
            }
        }
        return instance;
    }

    /**
     * Remembers the client; a later call replaces it.
     */
    public void setServiceWorkerClient(ServiceWorkerClient client) {
        this.client = client;
    }
}
