package android.taobao.windvane.service;

/**
 * What a {@link WVEventListener} answers for an event. isSuccess marks the event as handled;
 * resultObj carries the listener's answer (for example a replacement response or a url to load).
 */
public class WVEventResult {

    public boolean isSuccess;

    public Object resultObj;

    public WVEventResult(boolean isSuccess) {
        this(isSuccess, null);
    }

    public WVEventResult(boolean isSuccess, Object resultObj) {
        this.isSuccess = isSuccess;
        this.resultObj = resultObj;
    }
}
