// Replacement for the AMap track SDK and its server: a request to create a track for a terminal
// of a service.
package com.amap.api.track.query.model;

/**
 * Creates a new track for terminal {@code tid} under service {@code sid}.
 */
public class AddTrackRequest {

    private final long sid;
    private final long tid;

    public AddTrackRequest(long sid, long tid) {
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
