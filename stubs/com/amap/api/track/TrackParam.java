// Replacement for the AMap track SDK and its server: the ids a track service run is started or
// stopped with (service id, terminal id and, optionally, a track id; 0 means "no track").
package com.amap.api.track;

/**
 * Names the service, terminal and track a {@link AMapTrackClient} reports for.
 */
public class TrackParam {

    private final long sid;
    private final long tid;
    private long trackId = 0;

    public TrackParam(long sid, long tid) {
        this.sid = sid;
        this.tid = tid;
    }

    public long getSid() {
        return sid;
    }

    public long getTid() {
        return tid;
    }

    /**
     * Sets the track the gathered points belong to; 0 (the default) leaves it unset.
     */
    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public long getTrackId() {
        return trackId;
    }
}
