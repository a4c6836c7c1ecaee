// Stand-in for the UC web engine (a renderer): the core's static control surface.
// Options and params are only logged; setup() starts a stand-in SetupTask. Nothing is
// downloaded, updated or extracted.
package com.uc.webview.export.extension;

import android.content.Context;
import android.util.Log;

import com.uc.webview.export.utility.SetupTask;

import java.io.File;

/**
 * Static entry points of the engine.
 */
public class UCCore {

    private static final String TAG = "UCCore";

    /** Folder, under the app's files dir, that would hold extracted cores. */
    private static final String EXTRACT_ROOT = "ucmsdk/extract";

    private static volatile boolean printLog = false;

    private UCCore() {
    }

    /**
     * A callback the engine invokes with one parameter.
     *
     * @param <R> result type
     * @param <P> parameter type
     */
    public interface Callable<R, P> {
        R call(P param) throws Exception;
    }

    /**
     * Turns the stand-in's own log lines on or off.
     */
    public static void setPrintLog(boolean on) {
        printLog = on;
    }

    /**
     * @return a new setup task holding the given option
     */
    public static SetupTask setup(String key, Object value) {
        return new SetupTask().setup(key, value);
    }

    /**
     * Sets a process-wide option of the core; logged only.
     */
    public static void setGlobalOption(String key, Object value) {
        log("global option " + key + " = " + value);
    }

    /**
     * Hands the app's parameter string to the core; logged only.
     */
    public static void setParam(String value) {
        log("param " + value);
    }

    /**
     * Asks the checker whether an update may run and then does nothing more: the stand-in has no
     * player to fetch.
     *
     * @throws Exception whatever the checker throws
     */
    public static void updateUCPlayer(Context context, String url, java.util.concurrent.Callable<Boolean> checker)
            throws Exception {
        if (checker == null) {
            return;
        }
        Boolean allowed = checker.call();
        log("update player " + url + ", allowed = " + allowed + " (nothing fetched)");
    }

    /**
     * Nothing is ever extracted by the stand-in.
     *
     * @return false
     */
    public static boolean extractWebCoreLibraryIfNeeded(Context context, String zipFilePath, String zipFileType,
                                                        String decDirPath, boolean deleteAfterExtract) {
        log("extract " + zipFilePath + " (" + zipFileType + ") to " + decDirPath + ": skipped");
        return false;
    }

    /**
     * @return the folder a given core archive would be extracted to: a sub folder of
     * {@link #getExtractRootDirPath(Context)} named after the archive and a digest of its path
     */
    public static String getExtractDirPath(Context context, String zipPath) {
        String path = zipPath == null ? "" : zipPath;
        String name = new File(path).getName();
        int dot = name.indexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        if (name.isEmpty()) {
            name = "core";
        }
        String digest = Integer.toHexString(path.hashCode());
        return new File(getExtractRootDirPath(context), name + "_" + digest).getAbsolutePath();
    }

    /**
     * @return the root folder, under the app's files dir, for extracted cores (not created)
     */
    public static String getExtractRootDirPath(Context context) {
        return new File(context.getFilesDir(), EXTRACT_ROOT).getAbsolutePath();
    }

    private static void log(String msg) {
        if (printLog) {
            Log.d(TAG, msg);
        }
    }
}
