// Stand-in for the UC web engine (a renderer): the service worker controller singleton.
// It takes the client it is given and drops it; no service worker ever runs.
package com.uc.webview.export;

/**
 * Holds the service worker client of the process.
 */
public class ServiceWorkerController {

    private static volatile ServiceWorkerController instance;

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
     * Takes the client; the stand-in runs no service worker to hand it to.
     */
    public void setServiceWorkerClient(ServiceWorkerClient client) {
    }
}
