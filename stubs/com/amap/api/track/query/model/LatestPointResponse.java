// Replacement for the AMap track SDK and its server: the answer to a latest-point query.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.LatestPoint;

/**
 * Answer to a {@link LatestPointRequest}; {@link #getLatestPoint()} is null on failure.
 */
public class LatestPointResponse extends BaseResponse {

    private final LatestPoint latestPoint;

    public LatestPointResponse(int errorCode, String errorMsg, LatestPoint latestPoint) {
        super(errorCode, errorMsg);
        this.latestPoint = latestPoint;
    }

    public LatestPoint getLatestPoint() {
        return latestPoint;
    }
}
