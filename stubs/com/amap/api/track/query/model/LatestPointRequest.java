// Replacement for the AMap track SDK and its server: a request for the latest point of a terminal
// of a service.
package com.amap.api.track.query.model;

/**
 * Asks for the latest point of terminal {@code tid} under service {@code sid}.
 */
public class LatestPointRequest {

    private final long sid;
    private final long tid;

    public LatestPointRequest(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() {
        return sid;
    }

    public long getTid() {
        return tid;
    }
}
