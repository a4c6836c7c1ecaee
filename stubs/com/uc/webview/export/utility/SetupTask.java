// Stand-in for the UC web engine (a renderer): the chained setup task that would start the core.
// The UC keys are the core's licence and can't be verified here, so every setup is refused:
// start() loads no core and fires "exception" on the calling thread. The app runs on the system
// WebView. Nothing is downloaded.
package com.uc.webview.export.utility;

import android.webkit.ValueCallback;

import com.uc.webview.export.internal.setup.UCMRunningInfo;

/**
 * A setup chain: options, event callbacks, then {@link #start()}.
 */
public class SetupTask {

    /** The "exception" callback: the only event a refused setup fires. */
    private volatile ValueCallback<SetupTask> exceptionCallback;
    private volatile Throwable exception;

    public SetupTask() {
    }

    /**
     * Takes an option; no setup is ever carried out, so it is not kept.
     */
    public SetupTask setup(String key, Object value) {
        return this;
    }

    /**
     * Takes the callback of an event; only the "exception" one is kept, as no other event fires.
     */
    public SetupTask onEvent(String event, ValueCallback<SetupTask> callback) {
        if ("exception".equals(event)) {
            exceptionCallback = callback;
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
     * Refuses the setup at once: loads no core (WebView.getCoreType() stays 2), keeps the refusal
     * for {@link #getException()} and fires the "exception" callback synchronously.
     */
    public void start() {
        exception = new IllegalStateException("UC core refused: its licence keys can't be verified");
        ValueCallback<SetupTask> callback = exceptionCallback;
        if (callback != null) {
            callback.onReceiveValue(this);
        }
    }

    /**
     * @return the refusal of this task, or null when it has not started
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * @return the progress in percent; always 0, as no core is loaded
     */
    public int getPercent() {
        return 0;
    }

    /**
     * @return the loaded core; always null, as every setup is refused
     */
    public static UCMRunningInfo getTotalLoadedUCM() {
        return null;
    }
}
