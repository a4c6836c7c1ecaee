// Stand-in for the UC web engine (a renderer): information about the core package that was loaded.
package com.uc.webview.export.internal.setup;

/**
 * Describes the loaded core: only its package information is exposed.
 */
public class UCMRunningInfo {

    /** The package of the loaded core; may be null. */
    public PackageInfo ucmPackageInfo;

    /**
     * Where a loaded core package lives.
     */
    public static class PackageInfo {

        /** Directory holding the core's data; may be null. */
        public String dataDir;
    }
}
