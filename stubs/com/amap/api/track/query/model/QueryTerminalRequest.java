// Replacement for the AMap track SDK and its server: a request to look a terminal up by name under
// a service.
package com.amap.api.track.query.model;

/**
 * Looks up terminal {@code name} under service {@code sid}.
 */
public class QueryTerminalRequest {

    private final long sid;
    private final String name;

    public QueryTerminalRequest(long sid, String name) {
        this.sid = sid;
        this.name = name;
    }

    public long getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }
}
