// Replacement for the AMap track SDK and its server: the listener that receives the answers of
// the track queries (one callback per kind of query).
package com.amap.api.track.query.model;

/**
 * Receives the answers of {@link com.amap.api.track.AMapTrackClient}'s queries. Each query calls
 * only its own callback.
 */
public interface OnTrackListener {

    void onQueryTerminalCallback(QueryTerminalResponse response);

    void onCreateTerminalCallback(AddTerminalResponse response);

    void onQueryTrackCallback(QueryTrackResponse response);

    void onAddTrackCallback(AddTrackResponse response);

    void onHistoryTrackCallback(HistoryTrackResponse response);

    void onParamErrorCallback(ParamErrorResponse response);

    void onDistanceCallback(DistanceResponse response);

    void onLatestPointCallback(LatestPointResponse response);
}
