// Replacement for the AMap track SDK and its server: the listener told how starting and stopping
// the track service and its point gathering went. Each callback gets a status code and a message.
package com.amap.api.track;

/**
 * Results of {@link AMapTrackClient#startTrack}, {@link AMapTrackClient#startGather} and
 * {@link AMapTrackClient#stopTrack}. The status codes are listed on {@link AMapTrackClient}.
 */
public interface OnTrackLifecycleListener {

    void onBindServiceCallback(int errorNo, String message);

    void onStartGatherCallback(int errorNo, String message);

    void onStopGatherCallback(int errorNo, String message);

    void onStartTrackCallback(int errorNo, String message);

    void onStopTrackCallback(int errorNo, String message);
}
