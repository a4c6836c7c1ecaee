// Replacement for the AMap track SDK and its server: the answer to a track query. No query of this
// kind is served; the type exists for the listener.
package com.amap.api.track.query.model;

/**
 * Answer to a track query (status only).
 */
public class QueryTrackResponse extends BaseResponse {

    public QueryTrackResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
