// Stand-in for the UC web engine (a renderer): the business setup entry used for bundled 7z cores.
// It starts an ordinary stand-in SetupTask; nothing is extracted.
package com.uc.webview.export.business;

import com.uc.webview.export.utility.SetupTask;

/**
 * Entry point that begins a business-flavoured setup chain.
 */
public class BusinessWrapper {

    private BusinessWrapper() {
    }

    /**
     * @return a new setup task holding the given option
     */
    public static SetupTask setup(String key, Object value) {
        return new SetupTask().setup(key, value);
    }
}
