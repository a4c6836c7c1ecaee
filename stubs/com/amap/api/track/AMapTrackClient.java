// Replacement for the AMap track SDK and its server: a working in-memory client. Terminals and
// tracks live in a static store per service id (TrackServer, ids counted from 1); the latest point
// of a terminal is the device's last known fix from android.location.LocationManager. No network
// and no background service are used.
package com.amap.api.track;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.LatestPoint;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.BaseResponse;
import com.amap.api.track.query.model.LatestPointRequest;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

/**
 * Client of the track service.
 * <p>
 * Queries ({@link OnTrackListener}) are answered synchronously, before the call returns.
 * Lifecycle results ({@link OnTrackLifecycleListener}) are posted to the looper of the calling
 * thread (the main looper when that thread has none), as a bound service would deliver them; so
 * they arrive after the call returns, once that looper runs.
 * <p>
 * Lifecycle status codes:
 * <ul>
 * <li>{@link #START_TRACK_OK} 2005 service started; {@link #START_TRACK_ALREADY} 2006 it was
 * already running for that terminal; {@link #START_TRACK_ERROR} 2001 unknown service, terminal or
 * track (the message says which);</li>
 * <li>{@link #GATHER_ALREADY} 2009 already gathering; {@link #GATHER_STARTED} 2010 gathering
 * started; {@link #GATHER_NOT_STARTED_TRACK} 2011 the service is not running;</li>
 * <li>{@link #STOP_GATHER_OK} 2013 gathering stopped; {@link #STOP_TRACK_OK} 2014 service stopped;
 * {@link #STOP_TRACK_NOT_STARTED} 2015 the service is not running for that terminal.</li>
 * </ul>
 */
public class AMapTrackClient {

    public static final int START_TRACK_ERROR = 2001;
    public static final int START_TRACK_OK = 2005;
    public static final int START_TRACK_ALREADY = 2006;
    public static final int GATHER_ALREADY = 2009;
    public static final int GATHER_STARTED = 2010;
    public static final int GATHER_NOT_STARTED_TRACK = 2011;
    public static final int STOP_GATHER_OK = 2013;
    public static final int STOP_TRACK_OK = 2014;
    public static final int STOP_TRACK_NOT_STARTED = 2015;

    private final Context context;

    /** The running service's ids, or null while stopped. */
    private TrackParam running;
    private boolean gathering;

    public AMapTrackClient(Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * How often points are gathered and packed for upload, in seconds. Nothing is gathered or
     * uploaded here (the latest point is read from the device when asked), so this changes nothing.
     */
    public void setInterval(int gatherSec, int packSec) {
    }

    /**
     * How many points may be kept while offline; nothing is kept here, so this changes nothing.
     */
    public void setCacheSize(int size) {
    }

    /**
     * Starts the track service for the terminal in param. Starting for another terminal while
     * running switches the service to it.
     */
    public synchronized void startTrack(TrackParam param, OnTrackLifecycleListener listener) {
        String problem = checkStartParam(param);
        if (problem != null) {
            post(listener, () -> listener.onStartTrackCallback(START_TRACK_ERROR, problem));
            return;
        }
        if (running != null && running.getSid() == param.getSid() && running.getTid() == param.getTid()) {
            running = copy(param);
            post(listener, () -> listener.onStartTrackCallback(START_TRACK_ALREADY,
                    "track service already started"));
            return;
        }
        running = copy(param);
        post(listener, () -> listener.onStartTrackCallback(START_TRACK_OK,
                "track service started"));
    }

    /**
     * Starts gathering points; the service must be running.
     */
    public synchronized void startGather(OnTrackLifecycleListener listener) {
        if (running == null) {
            post(listener, () -> listener.onStartGatherCallback(GATHER_NOT_STARTED_TRACK,
                    "track service not started"));
        } else if (gathering) {
            post(listener, () -> listener.onStartGatherCallback(GATHER_ALREADY,
                    "already gathering"));
        } else {
            gathering = true;
            post(listener, () -> listener.onStartGatherCallback(GATHER_STARTED,
                    "gathering started"));
        }
    }

    /**
     * Stops the service running for the terminal in param: gathering first (when on), then the
     * service.
     */
    public synchronized void stopTrack(TrackParam param, OnTrackLifecycleListener listener) {
        if (running == null || param == null
                || running.getSid() != param.getSid() || running.getTid() != param.getTid()) {
            post(listener, () -> listener.onStopTrackCallback(STOP_TRACK_NOT_STARTED,
                    "track service not started for this terminal"));
            return;
        }
        if (gathering) {
            gathering = false;
            post(listener, () -> listener.onStopGatherCallback(STOP_GATHER_OK,
                    "gathering stopped"));
        }
        running = null;
        post(listener, () -> listener.onStopTrackCallback(STOP_TRACK_OK, "track service stopped"));
    }

    /**
     * Looks a terminal up by name. An unknown name (under any service id) is a success with tid 0.
     */
    public void queryTerminal(QueryTerminalRequest request, OnTrackListener listener) {
        QueryTerminalResponse response;
        if (request == null || request.getSid() <= 0 || isEmpty(request.getName())) {
            response = new QueryTerminalResponse(BaseResponse.CODE_INVALID_PARAM,
                    "sid must be positive and the terminal name non-empty", 0);
        } else {
            long tid = TrackServer.findTerminal(request.getSid(), request.getName());
            response = new QueryTerminalResponse(BaseResponse.CODE_SUCCESS, "", tid);
        }
        if (listener != null) {
            listener.onQueryTerminalCallback(response);
        }
    }

    /**
     * Creates a terminal; the name must be non-empty and not yet taken under that service.
     */
    public void addTerminal(AddTerminalRequest request, OnTrackListener listener) {
        AddTerminalResponse response;
        if (request == null || request.getSid() <= 0 || isEmpty(request.getName())) {
            response = new AddTerminalResponse(BaseResponse.CODE_INVALID_PARAM,
                    "sid must be positive and the terminal name non-empty", 0);
        } else {
            long tid = TrackServer.createTerminal(request.getSid(), request.getName());
            if (tid > 0) {
                response = new AddTerminalResponse(BaseResponse.CODE_SUCCESS, "", tid);
            } else {
                response = new AddTerminalResponse(BaseResponse.CODE_TERMINAL_EXISTS,
                        "terminal " + request.getName() + " already exists", 0);
            }
        }
        if (listener != null) {
            listener.onCreateTerminalCallback(response);
        }
    }

    /**
     * Creates a track for an existing terminal of the service.
     */
    public void addTrack(AddTrackRequest request, OnTrackListener listener) {
        AddTrackResponse response;
        if (request == null) {
            response = new AddTrackResponse(BaseResponse.CODE_INVALID_PARAM, "no request", 0);
        } else if (!TrackServer.hasService(request.getSid())) {
            response = new AddTrackResponse(BaseResponse.CODE_UNKNOWN_SERVICE,
                    "unknown service " + request.getSid(), 0);
        } else {
            long trid = TrackServer.createTrack(request.getSid(), request.getTid());
            if (trid > 0) {
                response = new AddTrackResponse(BaseResponse.CODE_SUCCESS, "", trid);
            } else {
                response = new AddTrackResponse(BaseResponse.CODE_UNKNOWN_TERMINAL,
                        "unknown terminal " + request.getTid(), 0);
            }
        }
        if (listener != null) {
            listener.onAddTrackCallback(response);
        }
    }

    /**
     * Answers the latest point of a known terminal: the device's last GPS fix, else its last
     * network fix; an error when there is neither.
     */
    public void queryLatestPoint(LatestPointRequest request, OnTrackListener listener) {
        LatestPointResponse response;
        if (request == null) {
            response = new LatestPointResponse(BaseResponse.CODE_INVALID_PARAM, "no request", null);
        } else if (!TrackServer.hasService(request.getSid())) {
            response = new LatestPointResponse(BaseResponse.CODE_UNKNOWN_SERVICE,
                    "unknown service " + request.getSid(), null);
        } else if (!TrackServer.hasTerminal(request.getSid(), request.getTid())) {
            response = new LatestPointResponse(BaseResponse.CODE_UNKNOWN_TERMINAL,
                    "unknown terminal " + request.getTid(), null);
        } else {
            Location fix = lastFix();
            if (fix == null) {
                response = new LatestPointResponse(BaseResponse.CODE_NO_LOCATION,
                        "no location fix available", null);
            } else {
                Point point = new Point(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(),
                        fix.getBearing(), fix.getAccuracy(), fix.getSpeed());
                response = new LatestPointResponse(BaseResponse.CODE_SUCCESS, "", new LatestPoint(point));
            }
        }
        if (listener != null) {
            listener.onLatestPointCallback(response);
        }
    }

    /**
     * Returns null when param names a known service, terminal and (if set) track, else what is
     * wrong with it.
     */
    private static String checkStartParam(TrackParam param) {
        if (param == null) {
            return "no track param";
        }
        if (!TrackServer.hasService(param.getSid())) {
            return "unknown service " + param.getSid();
        }
        if (!TrackServer.hasTerminal(param.getSid(), param.getTid())) {
            return "unknown terminal " + param.getTid();
        }
        if (param.getTrackId() != 0
                && !TrackServer.hasTrack(param.getSid(), param.getTid(), param.getTrackId())) {
            return "unknown track " + param.getTrackId();
        }
        return null;
    }

    private Location lastFix() {
        if (context == null) {
            return null;
        }
        Object service = context.getSystemService(Context.LOCATION_SERVICE);
        if (!(service instanceof LocationManager)) {
            return null;
        }
        LocationManager manager = (LocationManager) service;
        Location fix = lastFixOf(manager, LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = lastFixOf(manager, LocationManager.NETWORK_PROVIDER);
        }
        return fix;
    }

    private static Location lastFixOf(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (RuntimeException e) {
            // No permission or no such provider: treated as no fix.
            return null;
        }
    }

    private static TrackParam copy(TrackParam param) {
        TrackParam copy = new TrackParam(param.getSid(), param.getTid());
        copy.setTrackId(param.getTrackId());
        return copy;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Posts one lifecycle result to the looper of the calling thread (main looper if none).
     */
    private static void post(OnTrackLifecycleListener listener, Runnable result) {
        if (listener == null) {
            return;
        }
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(result);
    }
}
