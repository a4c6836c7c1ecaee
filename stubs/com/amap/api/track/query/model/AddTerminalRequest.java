// Replacement for the AMap track SDK and its server: a request to create a terminal with a name
// under a service.
package com.amap.api.track.query.model;

/**
 * Creates terminal {@code name} under service {@code sid}.
 */
public class AddTerminalRequest {

    private final String name;
    private final long sid;

    public AddTerminalRequest(String name, long sid) {
        this.name = name;
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public long getSid() {
        return sid;
    }
}
