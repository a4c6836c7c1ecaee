// Stand-in for the UC web engine (a renderer): the base class of a service worker client.
// It declares nothing; subclasses may add whatever hooks they like.
package com.uc.webview.export;

/**
 * Base type handed to {@link ServiceWorkerController#setServiceWorkerClient(ServiceWorkerClient)}.
 */
public abstract class ServiceWorkerClient {
}
