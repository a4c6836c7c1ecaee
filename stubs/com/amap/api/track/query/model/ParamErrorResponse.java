// Replacement for the AMap track SDK and its server: the answer given for a request whose
// parameters are wrong. This replacement reports such errors through the request's own callback
// instead; the type exists for the listener.
package com.amap.api.track.query.model;

/**
 * Answer for a request with wrong parameters (status only).
 */
public class ParamErrorResponse extends BaseResponse {

    public ParamErrorResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
