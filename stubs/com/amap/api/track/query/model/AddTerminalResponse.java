// Replacement for the AMap track SDK and its server: the answer to creating a terminal, carrying
// the new terminal id.
package com.amap.api.track.query.model;

/**
 * Answer to an {@link AddTerminalRequest}; {@link #getTid()} is 0 on failure.
 */
public class AddTerminalResponse extends BaseResponse {

    private final long tid;

    public AddTerminalResponse(int errorCode, String errorMsg, long tid) {
        super(errorCode, errorMsg);
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}
