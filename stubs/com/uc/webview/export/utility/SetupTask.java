// Stand-in for the UC web engine (a renderer): the chained setup task that starts the core.
// Options are kept in a map; start() "loads" the core at once (WebView core type becomes 3) and
// fires the "success" then the "switch" callback on the calling thread. The UC keys are the core's
// licence: a setup without provided_keys, or with an empty or blank key, is refused and fires
// "exception" instead. Nothing is downloaded.
package com.uc.webview.export.utility;

import android.content.Context;
import android.webkit.ValueCallback;

import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.internal.setup.UCMRunningInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A setup chain: options, event callbacks, then {@link #start()}.
 */
public class SetupTask {

    /** Info on the core loaded by the last started task; null until one starts or when it was refused. */
    private static volatile UCMRunningInfo totalLoadedUCM;

    private final Map<String, Object> options = new LinkedHashMap<>();
    private final Map<String, ValueCallback<SetupTask>> callbacks = new HashMap<>();
    private volatile int percent = 0;
    private volatile Throwable exception;

    public SetupTask() {
    }

    /**
     * Stores an option (a later one with the same key replaces it).
     */
    public SetupTask setup(String key, Object value) {
        synchronized (options) {
            options.put(key, value);
        }
        return this;
    }

    /**
     * Registers the callback of an event ("success", "switch", "exception", ...); one per event.
     */
    public SetupTask onEvent(String event, ValueCallback<SetupTask> callback) {
        synchronized (callbacks) {
            callbacks.put(event, callback);
        }
        return this;
    }

    /**
     * Marks this task as the process's default setup; there is only one setup here, so nothing
     * changes.
     */
    public SetupTask setAsDefault() {
        return this;
    }

    /**
     * Finishes at once. Without valid provided_keys it loads no core (WebView.getCoreType() reads 2),
     * keeps the refusal for {@link #getException()} and fires "exception". Otherwise it records the
     * loaded core (so WebView.getCoreType() reads 3), then fires the "success" callback and after it
     * the "switch" callback, all synchronously with this task.
     */
    public void start() {
        Object keys;
        synchronized (options) {
            keys = options.get("provided_keys");
        }
        if (!validKeys(keys)) {
            exception = new IllegalArgumentException("UC core refused: provided_keys missing, empty or blank");
            totalLoadedUCM = null;
            fire("exception");
            return;
        }
        UCMRunningInfo info = new UCMRunningInfo();
        info.ucmPackageInfo = new UCMRunningInfo.PackageInfo();
        info.ucmPackageInfo.dataDir = dataDir();
        percent = 100;
        totalLoadedUCM = info;
        fire("success");
        fire("switch");
    }

    /**
     * @return the refusal of this task, or null when it loaded the core or has not started
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * @return the progress in percent: 0 before start, 100 after
     */
    public int getPercent() {
        return percent;
    }

    /**
     * @return the core loaded by the last started task, null until one starts or when it was refused
     */
    public static UCMRunningInfo getTotalLoadedUCM() {
        return totalLoadedUCM;
    }

    private void fire(String event) {
        ValueCallback<SetupTask> callback;
        synchronized (callbacks) {
            callback = callbacks.get(event);
        }
        if (callback != null) {
            callback.onReceiveValue(this);
        }
    }

    /** True for a non-empty String[] whose keys are all non-blank. */
    private static boolean validKeys(Object keys) {
        if (!(keys instanceof String[]) || ((String[]) keys).length == 0) {
            return false;
        }
        for (String key : (String[]) keys) {
            if (key == null || key.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The given lib dir when the setup names one, else the extract root under the app's files dir.
     */
    private String dataDir() {
        Object dexFilePath;
        Object context;
        synchronized (options) {
            dexFilePath = options.get("dexFilePath");
            context = options.get("CONTEXT");
        }
        if (dexFilePath instanceof String && !((String) dexFilePath).isEmpty()) {
            return (String) dexFilePath;
        }
        if (context instanceof Context) {
            return UCCore.getExtractRootDirPath((Context) context);
        }
        return null;
    }
}
