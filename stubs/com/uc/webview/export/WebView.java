// Stand-in for the UC web engine (a renderer): the WebView class, kept only for its core-type query.
// Nothing is downloaded or loaded; the type reads 2 (system WebView) until a SetupTask has loaded the
// core, and 3 (UC core) afterwards.
package com.uc.webview.export;

import com.uc.webview.export.utility.SetupTask;

/**
 * Reports which web core is serving WebViews: 2 for the system core, 3 for the UC core.
 */
public class WebView {

    /** Core type of the system WebView. */
    private static final int CORE_TYPE_SYSTEM = 2;

    /** Core type of the UC core. */
    private static final int CORE_TYPE_UC = 3;

    private WebView() {
    }

    /**
     * @return 3 while the last started setup task loaded the (stand-in) UC core, 2 otherwise
     */
    public static int getCoreType() {
        return SetupTask.getTotalLoadedUCM() != null ? CORE_TYPE_UC : CORE_TYPE_SYSTEM;
    }
}
