// Replacement for the AMap track SDK and its server: the answer to a history track query. No query
// of this kind is served; the type exists for the listener.
package com.amap.api.track.query.model;

/**
 * Answer to a history track query (status only).
 */
public class HistoryTrackResponse extends BaseResponse {

    public HistoryTrackResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
