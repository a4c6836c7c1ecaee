// Replacement for the AMap track SDK and its server: the "server" side, an in-memory store of the
// terminals and tracks of each service id, shared by every client in the process. Terminal and
// track ids come from two counters that start at 1.
package com.amap.api.track;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static store behind {@link AMapTrackClient}. A service comes into being with its first terminal;
 * until then it is unknown. All access is synchronized on the class.
 */
final class TrackServer {

    /** One service: terminal id -> name, and track id -> the terminal id it belongs to. */
    private static final class Service {
        final Map<Long, String> terminals = new LinkedHashMap<>();
        final Map<Long, Long> trackOwners = new LinkedHashMap<>();
    }

    private static final Map<Long, Service> SERVICES = new HashMap<>();
    private static long nextTerminalId = 1;
    private static long nextTrackId = 1;

    private TrackServer() {
    }

    /**
     * Returns the id of the terminal called name under sid, or 0 when there is none.
     */
    static synchronized long findTerminal(long sid, String name) {
        Service service = SERVICES.get(sid);
        if (service == null) {
            return 0;
        }
        for (Map.Entry<Long, String> entry : service.terminals.entrySet()) {
            if (entry.getValue().equals(name)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * Creates a terminal called name under sid and returns its id, or 0 when the name is taken.
     */
    static synchronized long createTerminal(long sid, String name) {
        if (findTerminal(sid, name) > 0) {
            return 0;
        }
        Service service = SERVICES.get(sid);
        if (service == null) {
            service = new Service();
            SERVICES.put(sid, service);
        }
        long tid = nextTerminalId++;
        service.terminals.put(tid, name);
        return tid;
    }

    /**
     * Creates a track for terminal tid under sid and returns its id, or 0 when there is no such
     * terminal.
     */
    static synchronized long createTrack(long sid, long tid) {
        if (!hasTerminal(sid, tid)) {
            return 0;
        }
        long trid = nextTrackId++;
        SERVICES.get(sid).trackOwners.put(trid, tid);
        return trid;
    }

    static synchronized boolean hasService(long sid) {
        return SERVICES.containsKey(sid);
    }

    static synchronized boolean hasTerminal(long sid, long tid) {
        Service service = SERVICES.get(sid);
        return service != null && service.terminals.containsKey(tid);
    }

    /**
     * True when track trid exists under sid and belongs to terminal tid.
     */
    static synchronized boolean hasTrack(long sid, long tid, long trid) {
        Service service = SERVICES.get(sid);
        if (service == null) {
            return false;
        }
        Long owner = service.trackOwners.get(trid);
        return owner != null && owner == tid;
    }
}
