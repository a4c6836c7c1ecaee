// Replacement for the AMap track SDK and its server: the answer to creating a track, carrying the
// new track id.
package com.amap.api.track.query.model;

/**
 * Answer to an {@link AddTrackRequest}; {@link #getTrid()} is 0 on failure.
 */
public class AddTrackResponse extends BaseResponse {

    private final long trid;

    public AddTrackResponse(int errorCode, String errorMsg, long trid) {
        super(errorCode, errorMsg);
        this.trid = trid;
    }

    public long getTrid() {
        return trid;
    }
}
