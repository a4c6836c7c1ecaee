package android.taobao.windvane.service;

/**
 * Listens to the events sent through {@link WVEventService}. A listener that handles an event
 * returns a result whose isSuccess is true; otherwise it returns new WVEventResult(false).
 */
public interface WVEventListener {

    WVEventResult onEvent(int event, WVEventContext ctx, Object... args);
}
