/*
 * Serves the Location bridge actions by parsing param as JSON and driving shared singletons.
 * startUpdates creates a LocationHandler tagged with flight_no and registers it with
 * LocationService, then on a worker thread starts the MQ producer, gives it to the handler and
 * starts the location service. stopUpdates stops the service and then the producer on another
 * worker thread. The producer made in initialize is reused by every start and stop, and track
 * actions pass numeric ids and the callback to LocationService, which then owns the reply.
 */
package com.alvorio.app.plugins;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.webview.IWVWebView;
import android.util.Log;

import com.alvorio.app.App;
import com.alvorio.app.util.AMQProduce;
import com.alvorio.app.util.FindUseLocation;
import com.alvorio.app.util.GsonWrap;
import com.alvorio.app.util.LocationService;

import org.json.JSONObject;

/**
 * The "Location" bridge module handles one-shot location, continuous updates sent to the MQ, and
 * track service calls. execute always returns true. An exception is logged and sent to the JS
 * callback as an error reply.
 */
public class LocationPlugin extends WVApiPlugin {

    public static final String MODULE_NAME = "Location";

    public static final String METHOD_LOC_UPDATES = "startUpdates";
    public static final String METHOD_LOC_STOP    = "stopUpdates";
    public static final String METHOD_TRACK_ADD   = "createTrack";
    public static final String METHOD_TRACK_START = "startTrack";
    public static final String METHOD_TRACK_STOP  = "stopTrack";
    public static final String METHOD_REQ_LOC     = "requestLocation";
    public static final String METHOD_REQ_STOP_LOC= "requestStopLoc";

    private Context          context = null;
    private LocationService  locationService = null;
    private AMQProduce       mq = null;
    private LocationHandler  mHander = null;

    @Override
    public void initialize(Context context, IWVWebView webView) {
        super.initialize(context, webView);
        this.context = context;
        // Created and initialized once here; startUpdates and stopUpdates only start and stop it.
        this.mq = new AMQProduce();
        this.mq.init();
        locationService = LocationService.shared();
    }

    @Override
    protected boolean execute(String action, String param, WVCallBackContext callbackContext) {
        try {
            // param must be a JSON object for every action, even those that read nothing from it.
            // Otherwise the JSON error is the reply.
            JSONObject json = new JSONObject(param);
            if (METHOD_REQ_LOC.equals(action)) {
                // 单次定位
                FindUseLocation.shared().start();
                callbackContext.success(GsonWrap.toJson(new Result("0")));
            } else if (METHOD_REQ_STOP_LOC.equals(action)) {
                // 停止单次定位
                FindUseLocation.shared().stop();
                callbackContext.success(GsonWrap.toJson(new Result("0")));
            } else if (METHOD_LOC_UPDATES.equals(action)) {
                // 开始定位
                Result result = new Result("0");
                // Each startUpdates builds a new handler and replaces the one registered before,
                // so the flight number from the latest call is the one stamped on sent locations.
                mHander = new LocationHandler();
                locationService.setHandler(mHander);
                // optString gives an empty string when flight_no is absent, so locations are then
                // sent with an empty flight number.
                String flightId = json.optString("flight_no");
                mHander.setFlightId(flightId);

                // The producer is started off the bridge thread and handed to the handler only
                // after start returns, so locations that arrive earlier are not sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 启动MQ通道
                        LocationPlugin.this.mq.start();
                        LocationPlugin.this.mHander.setMQProduce(mq);
                        // 启动获取定位服务
                        LocationPlugin.this.locationService.startService();
                    }
                }).start();
                // Success is replied before the worker thread runs, so it only means the request
                // was accepted.
                callbackContext.success(GsonWrap.toJson(result));
            } else if (METHOD_LOC_STOP.equals(action)) {
                // 停止定位
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 停止获取定位服务
                        LocationPlugin.this.locationService.stopService();
                        // 停止MQ通道
                        LocationPlugin.this.mq.stopService();
                    }
                }).start();
                callbackContext.success(GsonWrap.toJson(new Result("0")));
            } else if (METHOD_TRACK_ADD.equals(action)) {
                // 建立轨迹
                String sid = json.optString("sid");
                String terminal = json.optString("terminalName");
                // sid must be a decimal long; a missing sid gives an empty string, Long.parseLong
                // throws, and the catch below replies with the error. No success is sent here
                // because locationService receives the callback.
                locationService.createTrack(Long.parseLong(sid), terminal, callbackContext);
            } else if (METHOD_TRACK_START.equals(action)) {
                // 开始轨迹服务
                String sid = json.optString("sid");
                String trid = json.optString("trid");
                String tid  = json.optString("tid");
                // All three ids are parsed before any call, so one bad id fails the request
                // without starting the track.
                long sidL  = Long.parseLong(sid);
                long tridL = Long.parseLong(trid);
                long tidL  = Long.parseLong(tid);
                // Ids are passed in the order sid, tid, trid, which differs from the order they
                // are read.
                locationService.startTrack(sidL, tidL, tridL, callbackContext);
            } else if (METHOD_TRACK_STOP.equals(action)) {
                // 停止轨迹服务
                locationService.stopTrack(callbackContext);
            }
        } catch (Exception e) {
            String msg = "error --> " + e.toString();
            Log.e("LocationPlugin", msg);
            callbackContext.error(msg);
        }
        // An action matching no branch gets no callback here.
        return true;
    }

    /**
     * 检查是否拥有定位权限
     */
    private boolean checkPermssion() {
        // API 23 and later check the runtime grant through ActivityCompat; older versions ask the
        // PackageManager, both for ACCESS_FINE_LOCATION against the application context.
        int versionCode = Build.VERSION.SDK_INT;
        boolean result = true;
        if (versionCode >= 23) {

            int permission = ActivityCompat.checkSelfPermission(App.getApp(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        } else {

            result = (PackageManager.PERMISSION_GRANTED == App.getApp().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, App.getApp().getPackageName()));
        }

        return result;

    }

    /**
     * Reply body serialized by GsonWrap; code is passed in and success is always true.
     */
    class Result {
        private String code;
        private Boolean success;

        public Result(String code) {
            this.code = code;
            this.success = true;
        }
    }
}
