// Stand-in for the UC web engine (a renderer): the WebView class, kept only for its core-type query.
// The UC keys are the core's licence and can't be verified here, so every setup is refused and no
// core is loaded: the type always reads 2, and the app runs on the system WebView.
package com.uc.webview.export;

/**
 * Reports which web core is serving WebViews: 2 for the system core.
 */
public class WebView {

    /** Core type of the system WebView. */
    private static final int CORE_TYPE_SYSTEM = 2;

    private WebView() {
    }

    /**
     * @return 2, as no UC core is ever loaded
     */
    public static int getCoreType() {
        return CORE_TYPE_SYSTEM;
    }
}
