// Replacement for the AMap track SDK and its server: the answer to a distance query. No query of
// this kind is served; the type exists for the listener.
package com.amap.api.track.query.model;

/**
 * Answer to a distance query (status only).
 */
public class DistanceResponse extends BaseResponse {

    public DistanceResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
