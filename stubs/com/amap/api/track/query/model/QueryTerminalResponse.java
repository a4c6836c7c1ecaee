// Replacement for the AMap track SDK and its server: the answer to a terminal lookup by name.
package com.amap.api.track.query.model;

/**
 * Answer to a {@link QueryTerminalRequest}. A successful answer with {@link #getTid()} 0 means no
 * terminal has that name.
 */
public class QueryTerminalResponse extends BaseResponse {

    private final long tid;

    public QueryTerminalResponse(int errorCode, String errorMsg, long tid) {
        super(errorCode, errorMsg);
        this.tid = tid;
    }

    public long getTid() {
        return tid;
    }
}
