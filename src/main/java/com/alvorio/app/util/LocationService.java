/*
 * Keeps one shared AMap track client that registers a terminal and track, starts and stops
 * location gathering, and turns the latest reported point into location updates. createTrack
 * queries the terminal by name, creating it if needed, then addTrack reports the service, terminal
 * and track ids back to the web page. startTrack starts the service with those ids; the lifecycle
 * listener starts gathering on success, and that reply answers the page. resume asks once for the
 * latest point, filters it, holds altitude, speed and bearing steady, then posts it to the web
 * view and to the registered Handler. Each pending web-bridge reply lives in its own context
 * field, answered once and then cleared. init must run before any other call that uses the track
 * client.
 */
package com.alvorio.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.OnTrackLifecycleListener;
import com.amap.api.track.TrackParam;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.AddTerminalRequest;
import com.amap.api.track.query.model.AddTerminalResponse;
import com.amap.api.track.query.model.AddTrackRequest;
import com.amap.api.track.query.model.AddTrackResponse;
import com.amap.api.track.query.model.DistanceResponse;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.LatestPointRequest;
import com.amap.api.track.query.model.LatestPointResponse;
import com.amap.api.track.query.model.OnTrackListener;
import com.amap.api.track.query.model.ParamErrorResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.amap.api.track.query.model.QueryTrackResponse;
import com.alvorio.app.App;
import com.alvorio.app.act.EMASWebViewActivity;

/**
 * Tracks the user's location through the AMap track service and reports location updates.
 */
public class LocationService {

    private static final int NOTIFICATION_ID = 1002;
    private static final String NOTIFICATION_CHANNEL_NAME = "BG_LOCTION";

    /**
     * Receives a message with what 0 carrying a LocationDTO for each point that resume accepts;
     * while it is null, points go only to the web view.
     */
    private Handler    mHandler        = null;

    private AMapLocationClient mLocationClient  = null;
    private AMapLocationListener mLocationListener = null;
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Created in init; every track request goes through it, and resume skips its query while it is
     * still null.
     */
    private AMapTrackClient mTrackClient    = null;
    /**
     * Passed to both startTrack and stopTrack, so its callbacks are where startTrackCtx and
     * stopTrackCtx get answered.
     */
    private OnTrackLifecycleListener mTrackLifeListener  = null;
    private NotificationManager notificationManager = null;

    private Boolean isCreateChannel = false;
    /**
     * -999 means there is no previous accepted point. Otherwise these hold the last posted
     * coordinates, which feed the bearing calculation for the next point. clearCache resets them.
     */
    private double mLat = -999;
    private double mLng = -999;
    /**
     * The last altitude and speed sent out; -999 until the first accepted point.
     */
    private double mAlt = -999;
    private double mSpeed = -999;
    /**
     * The bearing last sent out; later zero or unchanged bearings keep this value.
     */
    private double cacheBeadring = -999;
    /**
     * Ids set by createTrack, addTrack and startTrack; the latest-point query and stopTrack use
     * whatever values they hold at the time.
     */
    private long mServiceId = -999;
    private long mTerminalId = -999;
    private long mTrackId = -999;
    /**
     * Starts as false, copied from isCreateChannel. It is true only between startTrack and
     * stopTrack; resume and stopTrack do nothing while it is false.
     */
    private Boolean startTrack = isCreateChannel;
    private Notification notify = null;
    /**
     * Each holds at most one pending web-bridge call. It is answered once with a Result JSON and
     * then nulled, so a later callback cannot answer it again; a new request made before the reply
     * replaces it.
     */
    private WVCallBackContext addTrackCtx = null;
    private WVCallBackContext startTrackCtx = null;
    private WVCallBackContext stopTrackCtx = null;
    private WVCallBackContext loadTrackCtx = null;

    /**
     * Holder idiom: the instance is built when shared() first touches this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class CreateInstance {
        private static LocationService instance = new LocationService();
    }

    public static LocationService shared() {
        return LocationService.CreateInstance.instance;
    }

    /**
     * Creates the track client from the application context and the one lifecycle listener shared
     * by startTrack and stopTrack. Calling it again replaces both.
     */
    public void init() {
        mTrackClient = new AMapTrackClient(App.getApp().getApplicationContext());
        mTrackLifeListener = new OnTrackLifecycleListener() {

            /**
             * 绑定服务的结果回调，此处无需处理。
             */
            @Override
            public void onBindServiceCallback(int errorNo, String message) {

            }

            /**
             * 开启采集的结果回调。
             *
             * @param errorNo 状态码。2009、2010 表示开启成功，其余表示开启异常。
             * @param message 错误信息。
             */
            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                if (errorNo == 2009 ||
                        errorNo == 2010) {
                    Log.e("Track", "定位采集开启成功，status -- > " + errorNo + " msg ---> "+ message);

                    // Answers with a default Result (success true, code "0") only if a startTrack
                    // call is still waiting.
                    if(startTrackCtx!=null) {
                        Result result = new Result();
                        startTrackCtx.success(GsonWrap.toJson(result));
                        startTrackCtx = null;
                    }

                } else {

                    Log.e("Track", "定位采集启动异常" + errorNo + " msg ---> " + message);

                    // Failure still goes through success(); the page tells the outcome apart by
                    // result.success being false and msg holding the SDK message.
                    if(startTrackCtx!=null) {
                        Result result = new Result();
                        result.success = false;
                        result.msg = message;
                        startTrackCtx.success(GsonWrap.toJson(result));
                        startTrackCtx = null;
                    }
                }
            }

            /**
             * 停止采集的结果回调。
             *
             * @param errorNo 状态码。2013 表示停止成功，其余表示停止异常。
             * @param message 错误信息。
             */
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                // Only logs; the stop request is answered later in onStopTrackCallback.
                if (errorNo == 2013) {
                    Log.e("Track", "轨迹上报服务服务关闭采集成功，status -- > " + errorNo + " msg ---> " + message);
                } else {
                    Log.e("Track", "轨迹上报服务服务关闭采集异常，status -- > " + errorNo + " msg ---> " + message);
                }

            }

            /**
             * 启动服务的结果回调，成功后开始采集。
             *
             * @param errorNo 状态码。2005、2006、2007 表示启动成功，其余表示启动异常。
             * @param message 错误信息。
             */
            @Override
            public void onStartTrackCallback(int errorNo, String message) {
                if (errorNo == 2005 ||
                        errorNo == 2006 ||
                        errorNo == 2007) {
                    // Passing this listener sends the gather result to onStartGatherCallback,
                    // which answers startTrackCtx. Until then the reply stays pending.
                    mTrackClient.startGather(this);
                } else {

                    Log.e("Track", "轨迹上报服务服务启动异常，status -- > " + errorNo + " msg ---> " + message);
                    // When the service fails to start, gathering never begins, so startTrackCtx is
                    // answered here instead.
                    if (startTrackCtx != null) {
                        Result result = new Result();
                        result.success = false;
                        result.msg = message;
                        startTrackCtx.success(GsonWrap.toJson(result));
                        startTrackCtx = null;
                    }
                }
            }

            /**
             * 停止服务的结果回调。
             *
             * @param errorNo 状态码。2014 表示停止成功，其余表示停止异常。
             * @param message 错误信息。
             */
            @Override
            public void onStopTrackCallback(int errorNo, String message) {
                // Either branch answers stopTrackCtx once and clears it; a failure carries success
                // false and the SDK message.
                if (errorNo == 2014) {
                    Log.e("Track", "轨迹上报服务服务关闭定位成功，status -- > " + errorNo + " msg ---> " + message);
                    if (stopTrackCtx != null) {
                        Result result = new Result();
                        stopTrackCtx.success(GsonWrap.toJson(result));
                        stopTrackCtx = null;
                    }
                } else {

                    Log.e("Track", "轨迹上报服务服务关闭定位异常，status -- > " + errorNo + " msg ---> " + message);
                    if (stopTrackCtx != null) {
                        Result result = new Result();
                        result.success = false;
                        result.msg = message;
                        stopTrackCtx.success(GsonWrap.toJson(result));
                        stopTrackCtx = null;
                    }
                }
            }
        };
    }

    /**
     * Stored here and read back in the latest-point callback through shared().getHandler().
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public Handler getHandler() {
        return this.mHandler;
    }

    /**
     * Starts the App alarm and keeps the screen on; it does not start the track client.
     */
    public void startService() {

        Log.e("Location", " === startService === ");
        ((App)App.getApp()).startAlarm();
        EMASWebViewActivity.shared().keepScreenAlive();
    }

    /**
     * Undoes startService and also stops the FindUseLocation monitor.
     */
    public void stopService() {
        Log.e("Location", " === stopService === ");
        FindUseLocation.shared().stopMonitor();
        EMASWebViewActivity.shared().cancelKeepScreenAlive();
        ((App)App.getApp()).stopAlarm();
    }


    /**
     * Issues one latest-point query for the current service and terminal ids, so each call yields
     * at most one update. It runs only after init and while a track is started; startTrack calls
     * it once at its end.
     */
    public void resume() {
        if(mTrackClient!=null) {
            if(startTrack) {

                mTrackClient.queryLatestPoint(new LatestPointRequest(mServiceId, mTerminalId),new OnTrackListener() {
                    @Override
                    public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {

                    }

                    @Override
                    public void onCreateTerminalCallback(AddTerminalResponse addTerminalResponse) {

                    }

                    @Override
                    public void onQueryTrackCallback(QueryTrackResponse queryTrackResponse) {

                    }

                    @Override
                    public void onAddTrackCallback(AddTrackResponse addTrackResponse) {

                    }

                    @Override
                    public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

                    }

                    @Override
                    public void onParamErrorCallback(ParamErrorResponse paramErrorResponse) {

                    }

                    @Override
                    public void onDistanceCallback(DistanceResponse distanceResponse) {

                    }

                    // Pipeline: drop missing or unusable points, work out the bearing, hold
                    // altitude, speed and bearing, post to the web view, update the previous
                    // coordinates, then notify the Handler.
                    @Override
                    public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

                        Point mCurrentPoint = null;
                        if (latestPointResponse.isSuccess()) {

                            mCurrentPoint = latestPointResponse.getLatestPoint().getPoint();

                            Log.e("onLatestPointCallback", " lat " + mCurrentPoint.getLat());
                            Log.e("onLatestPointCallback", " lng " + mCurrentPoint.getLng());
                            Log.e("onLatestPointCallback", " alt " + mCurrentPoint.getHeight());
                            Log.e("onLatestPointCallback", " bearing " + mCurrentPoint.getDirection());
                            Log.e("onLatestPointCallback", " acc " + mCurrentPoint.getAccuracy());
                        } else {
                            mCurrentPoint = null;
                            Log.e("onLatestPointCallback", " errorCode " + latestPointResponse.getErrorCode());

                        }

                        // A failed response, or a point at exactly (0, 0), ends the update without
                        // touching any cache.
                        if(mCurrentPoint==null) return;
                        if(mCurrentPoint.getLat()==0 && mCurrentPoint.getLng()==0) return;

                        // Points with reported accuracy of 101 or more are dropped. For example,
                        // 100 passes, while 101 and 150 return here.
                        final float accuracyLmt = 101;
                        if(mCurrentPoint.getAccuracy() >= accuracyLmt ) {
                            Log.e("onLatestPointCallback", " point.getAccuracy() <= limitedAccuracy " + mCurrentPoint.getAccuracy()  + " / " + accuracyLmt);
                            return;
                        }

                        String currentLatText = ""+mCurrentPoint.getLat();
                        String currentLngText = ""+mCurrentPoint.getLng();
                        String currentAltText = null;
                        String currentSppedText = null;
                        String currentBreadingText = null;

                        // Starts as the point's own direction and is replaced by a computed
                        // bearing once a previous point exists.
                        double mBreading = mCurrentPoint.getDirection();
                        if(mLat!=-999) {
                            // Returns if either coordinate equals the previous one, so the point
                            // is neither posted nor cached. For example, previous (30.0, 120.0)
                            // and new (30.0, 120.5) return here because the latitudes match.
                            if(mLng==mCurrentPoint.getLng() || mLat== mCurrentPoint.getLat()) {
                                Log.e("onLatestPointCallback", "err ---> same " + mLat + " - " + mLng);
                                return;
                            }
                            // Bearing from the previous accepted point to this one. For example,
                            // from (0, 0) to (0, 1) it gives 90.
                            mBreading = bearing(mLat, mLng, mCurrentPoint.getLat(), mCurrentPoint.getLng());
                            Log.e("onLatestPointCallback", "calc mLat "+mLat+" mLng "+mLng);
                            Log.e("onLatestPointCallback", "calc -Lat "+mCurrentPoint.getLat()+" -Lng "+mCurrentPoint.getLng());
                            Log.e("onLatestPointCallback", "calc mBreading ---> "+mBreading);

                        }
                        // Keeps the last non-zero value. The first value is accepted even if it is
                        // 0; after that, a 0 or an unchanged value leaves the cache alone. For
                        // example, with a cache of 90, a new 0 keeps 90 and a new 45 gives 45.
                        if(cacheBeadring!=-999) {
                            if(mBreading==0 || mBreading== cacheBeadring) {}
                            else {
                                cacheBeadring = mBreading;
                            }
                        } else {
                            cacheBeadring = mBreading;
                        }

                        // Same hold rule as bearing, applied to the point's height.
                        if (mAlt!=-999) {
                            if(mCurrentPoint.getHeight()==0 || mCurrentPoint.getHeight()== mAlt) {}
                            else {
                                mAlt = mCurrentPoint.getHeight();
                            }
                        } else {
                            mAlt = mCurrentPoint.getHeight();
                        }

                        // Same hold rule, applied to speed.
                        if (mSpeed!=-999) {
                            if(mCurrentPoint.getSpeed()==0 || mCurrentPoint.getSpeed()== mSpeed) {}
                            else {
                                mSpeed = mCurrentPoint.getSpeed();
                            }
                        } else {
                            mSpeed = mCurrentPoint.getSpeed();
                        }

                        // Built from the raw point; the three setters below then replace bearing,
                        // altitude and speed with the held values. Only lng and lat go out
                        // unchanged.
                        LngLatDTO dto = new LngLatDTO(
                                mCurrentPoint.getLng(),
                                mCurrentPoint.getLat(),
                                mCurrentPoint.getHeight(),
                                mCurrentPoint.getDirection(),
                                mCurrentPoint.getSpeed()
                        );

                        dto.setBearing(""+cacheBeadring);
                        dto.setAlt(""+mAlt);
                        dto.setSpeed(""+mSpeed);

                        // The page receives a "locationUpdates" event whose payload is the JSON of
                        // the DTO.
                        if(EMASWebViewActivity.shared() != null) {
                            EMASWebViewActivity.shared().postNotification("locationUpdates", GsonWrap.toJson(dto));
                        }

                        // update cache
                        mLat = mCurrentPoint.getLat();
                        // Stored only after posting, so the next point's bearing and duplicate
                        // check compare against this one.
                        mLng = mCurrentPoint.getLng();

                        // The Handler gets the held values plus the current ids, all as strings.
                        currentAltText = "" + mAlt;
                        currentSppedText = ""+mSpeed;
                        currentBreadingText = "" + cacheBeadring;
                        String terminalIdText = "" + mTerminalId;
                        String tridText = "" + mTrackId;
                        String serviceIdText = "" + mServiceId;

                        Log.e("onLatestPointCallback", "lat ---> "+currentLatText);
                        Log.e("onLatestPointCallback", "lng ---> "+currentLngText);
                        Log.e("onLatestPointCallback", "alt ---> "+currentAltText);
                        Log.e("onLatestPointCallback", "speed ---> "+currentSppedText);
                        Log.e("onLatestPointCallback", "breading ---> "+currentBreadingText);

                        Handler handler = LocationService.shared().getHandler();
                        if(handler!=null) {
                            LocationDTO mDTO = new LocationDTO(currentLngText, currentLatText, currentSppedText, currentAltText, currentBreadingText, terminalIdText, tridText, serviceIdText);
                            // Message code 0 with a LocationDTO as obj; the Handler's looper
                            // thread processes it.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = mDTO;
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Looks up the terminal by name under sid. If none exists, it creates one, and in both cases
     * it then adds a track. addTrackCtx is answered by addTrack() or by a failed lookup or creation
     * here.
     */
    public void createTrack(long sid, String terminalName, WVCallBackContext ctx) {

        // mServiceId and addTrackCtx are set before the asynchronous query, because addTrack and
        // the failure branches read them when the reply arrives.
        QueryTerminalRequest request = new QueryTerminalRequest(sid, terminalName);
        mServiceId = sid;
        addTrackCtx = ctx;
        OnTrackListener mTrackListener = new OnTrackListener() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse response) {
                if (response.isSuccess()) {
                    // A successful query whose terminal id is 0 or negative means no terminal by
                    // that name exists under sid, so one is created.
                    if (response.getTid() <= 0) {
                        // AddTerminalRequest takes the name first and the service id second, the
                        // reverse of QueryTerminalRequest.
                        mTrackClient.addTerminal(new AddTerminalRequest(terminalName, sid),
                                new OnTrackListener() {
                                    @Override
                                    public void onCreateTerminalCallback(AddTerminalResponse response) {

                                        if (response.isSuccess()) {
                                            // The new terminal's id continues into addTrack, the
                                            // same path an existing terminal takes below.
                                            long terminalId = response.getTid();
                                            addTrack(terminalId);
                                        } else {
                                            Log.e("Track", "定位 onCreateTerminalCallback 请求失败 异常 " + response.getErrorMsg());
                                            if (addTrackCtx != null) {
                                                Result result = new Result();
                                                result.success = false;
                                                result.msg = response.getErrorMsg();
                                                addTrackCtx.success(GsonWrap.toJson(result));
                                                addTrackCtx = null;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onQueryTerminalCallback(QueryTerminalResponse response) {

                                    }

                                    @Override
                                    public void onQueryTrackCallback(QueryTrackResponse response) {

                                    }

                                    @Override
                                    public void onAddTrackCallback(AddTrackResponse response) {

                                    }

                                    @Override
                                    public void onHistoryTrackCallback(HistoryTrackResponse response) {

                                    }

                                    @Override
                                    public void onParamErrorCallback(ParamErrorResponse response) {

                                    }

                                    @Override
                                    public void onDistanceCallback(DistanceResponse response) {

                                    }

                                    @Override
                                    public void onLatestPointCallback(LatestPointResponse response) {

                                    }
                                });
                    } else {
                        long terminalId = response.getTid();
                        addTrack(terminalId);
                    }
                } else {
                    // A failed lookup answers addTrackCtx directly, and no terminal or track is
                    // created.
                    Log.e("Track", "定位采集 请求失败 异常 " + response.getErrorMsg());
                    if (addTrackCtx != null) {
                        Result result = new Result();
                        result.success = false;
                        result.msg = response.getErrorMsg();
                        addTrackCtx.success(GsonWrap.toJson(result));
                        addTrackCtx = null;
                    }
                }
            }

            @Override
            public void onQueryTrackCallback(QueryTrackResponse response) {

            }

            @Override
            public void onAddTrackCallback(AddTrackResponse response) {

            }

            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
            }

            @Override
            public void onParamErrorCallback(ParamErrorResponse response) {

            }

            @Override
            public void onDistanceCallback(DistanceResponse response) {
            }

            @Override
            public void onCreateTerminalCallback(AddTerminalResponse response) {
            }

            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

            }
        };
        // Asynchronous; the outcome arrives in onQueryTerminalCallback above.
        mTrackClient.queryTerminal(request, mTrackListener);
    }

    /**
     * Takes the ids from the page, usually those returned by createTrack. It starts the track
     * service and leaves startTrackCtx pending until a lifecycle callback answers it.
     */
    public void startTrack(long sid, long tid, long trid, WVCallBackContext ctx) {

        // In the AMap track SDK, setInterval sets gathering every 1 second and packing for upload
        // every 5 seconds.
        mTrackClient.setInterval(1, 5);
        mTrackClient.setCacheSize(50);

        mServiceId = sid;
        mTerminalId = tid;
        mTrackId = trid;
        // The ids are stored in fields first, so stopTrack and the latest-point query later use
        // the same values.
        TrackParam trackParams = new TrackParam(mServiceId, mTerminalId);
        trackParams.setTrackId(mTrackId);
        mTrackClient.startTrack(trackParams, mTrackLifeListener);

        this.startTrackCtx = ctx;
        // Set before resume so resume's guard lets the latest-point query go through.
        startTrack = true;
        Log.e("mq", "start track");
        resume();

    }

    /**
     * If no track is started, it returns at once and ctx is never answered.
     */
    public void stopTrack(WVCallBackContext ctx) {

        if(!startTrack) return;

        stopTrackCtx  = ctx;
        TrackParam trackParams = new TrackParam(mServiceId, mTerminalId);
        trackParams.setTrackId(mTrackId);
        mTrackClient.stopTrack(trackParams, mTrackLifeListener);
        startTrack = false;
        // Clears the held coordinates, bearing, altitude and speed, so the next track's first
        // point is not compared with this track's last one; the ids stay.
        clearCache();
    }

    /**
     * Stores the terminal id and asks for a new track under mServiceId. On success the page gets
     * AddTrackRes(trid, sid, tid) in result.data; on failure it gets success false with the SDK
     * message.
     */
    private void addTrack(long tid) {

        this.mTerminalId = tid;
        OnTrackListener mTrackListener = new OnTrackListener() {
            @Override
            public void onAddTrackCallback(AddTrackResponse response) {
                if (response.isSuccess()) {
                    long trid = response.getTrid();
                    if(addTrackCtx!=null) {
                        Result result = new Result();
                        // mTrackId is stored only while a reply is pending, inside this branch.
                        mTrackId = trid;
                        result.data = new AddTrackRes(trid, mServiceId, mTerminalId);
                        addTrackCtx.success(GsonWrap.toJson(result));
                        addTrackCtx = null;
                    }
                } else {
                    Log.e("Track", "定位采集 addTrackResponse 异常 " + response.getErrorMsg());
                    if(addTrackCtx!=null) {
                        Result result = new Result();
                        result.success = false;
                        result.msg = response.getErrorMsg();
                        addTrackCtx.success(GsonWrap.toJson(result));
                        addTrackCtx = null;
                    }
                }
            }

            @Override
            public void onCreateTerminalCallback(AddTerminalResponse response) {

            }

            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {

            }

            @Override
            public void onParamErrorCallback(ParamErrorResponse response) {

            }

            @Override
            public void onDistanceCallback(DistanceResponse response) {

            }

            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse response) {

            }

            @Override
            public void onQueryTrackCallback(QueryTrackResponse response) {

            }

            @Override
            public void onLatestPointCallback(LatestPointResponse latestPointResponse) {

            }
        };
        mTrackClient.addTrack(new AddTrackRequest(mServiceId, mTerminalId), mTrackListener);
    }

    /**
     * Sets every held value back to the -999 "none yet" sentinel.
     */
    private void clearCache() {
        mLat = -999;
        mLng = -999;
        mSpeed = -999;
        mAlt = -999;
        cacheBeadring = -999;
    }

    /**
     * JSON shape of every web-bridge reply. The defaults mean success, with code "0" and an empty
     * msg. Failures set success false and msg, and only addTrack fills data.
     */
    public static class Result {
        public String code = "0";
        public Object data;
        public Boolean success = true;
        public String msg = "";
    }

    /**
     * Serialized into Result.data so the page receives the track, service and terminal ids from
     * createTrack.
     */
    public static class AddTrackRes {
    public long trid = 0;
    public long sid = 0;
    public long tid = 0;

        public AddTrackRes(long trid, long sid, long tid)
        {
            this.trid =trid;
            this.sid = sid;
            this.tid =tid;
        }

    }

    /**
     * Every field is a string, so the JSON sent to the page carries numbers as text; for example,
     * 90.0 becomes "90.0".
     */
    class LngLatDTO {

        private String lng;
        private String lat;
        private String bearing;
        private String alt;
        private String speed;

        LngLatDTO(double lng, double lat, double alt, double bearing, double speed) {
            this.lng = lng+"";
            this.lat = lat+"";
            this.alt = alt+"";
            this.bearing = bearing+"";
            this.speed = speed+"";

        }

        public void setAlt(String alt) {
            this.alt = alt;
        }

        public void setBearing(String bearing) {
            this.bearing = bearing;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }

    /**
     * Initial great-circle bearing in degrees from point 1 to point 2, where 0 is north and 90 is
     * east. For example, (0, 0) to (1, 0) gives y = 0 and x = sin(1°) > 0, so the result is 0.
     */
    public double bearing(double lat1, double lon1, double lat2, double lon2) {
        double latitude1 = Math.toRadians(lat1);
        double latitude2 = Math.toRadians(lat2);
        double longdiff= Math.toRadians(lon2-lon1);
        double y= Math.sin(longdiff)*Math.cos(latitude2);
        double x=Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longdiff);
        // atan2 returns -180 to 180; adding 360 and taking modulo 360 maps that to the range 0 to
        // 360. For example, -90 becomes 270.
        return (Math.toDegrees(Math.atan2(y, x))+360)%360;
    }
}
