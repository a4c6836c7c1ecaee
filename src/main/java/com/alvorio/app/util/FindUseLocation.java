/*
 * Asks the AMap location client for a single high-accuracy fix and forwards a successful result to
 * the current web view activity as JSON. start() builds the client once, attaching the listener,
 * then sets a one-shot option and starts it. The listener drops null or failed results and
 * serialises good ones through OnceLocation. It then posts the JSON to the main thread as the
 * "onceLocation" notification. stop() only halts a pending request, while stopMonitor() also
 * destroys the client so the next start() builds a new one; all three lock the singleton because
 * they share the client field.
 */
package com.alvorio.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvorio.app.App;
import com.alvorio.app.act.EMASWebViewActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-shot location through the AMap location client. A successful fix is posted to the page as
 * the "onceLocation" notification.
 */
public class FindUseLocation {

    private static final String TAG = "FindUseLocation";
    public static final String NOTIFICATION_NAME = "onceLocation";

    /**
     * Bound to the main looper so postNotification runs on the UI thread, whichever thread
     * delivers the location callback.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClient client;

    private final AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) {
                return;
            }
            // A non-zero error code is only logged, so on failure the page receives no
            // notification at all.
            if (location.getErrorCode() != 0) {
                Log.e(TAG, "location failed, errorCode " + location.getErrorCode()
                        + " info " + location.getErrorInfo());
                return;
            }
            // The JSON keys are OnceLocation's field names, e.g. {"lat":…,"lng":…,"accuracy":…}.
            final String json = GsonWrap.toJson(new OnceLocation(location));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EMASWebViewActivity activity = EMASWebViewActivity.shared();
                    // With no web view activity alive, the fix is silently dropped.
                    if (activity != null) {
                        activity.postNotification(NOTIFICATION_NAME, json);
                    }
                }
            });
        }
    };

    /**
     * The instance is built on the first shared() call, and the JVM's class initialisation makes
     * that happen once even across threads.
     */
    private static class Holder {
        private static final FindUseLocation INSTANCE = new FindUseLocation();
    }

    public static FindUseLocation shared() {
        return Holder.INSTANCE;
    }

    private FindUseLocation() {
    }

    /**
     * Asks for one high-accuracy fix. The client is created on first use, after the privacy
     * consent calls the SDK requires.
     */
    public synchronized void start() {
        Context ctx = App.getApp();
        try {
            // The listener is attached only when the client is created, so a reused client keeps
            // the same listener.
            if (client == null) {
                AMapLocationClient.updatePrivacyShow(ctx, true, true);
                AMapLocationClient.updatePrivacyAgree(ctx, true);
                client = new AMapLocationClient(ctx);
                client.setLocationListener(listener);
            }
            // A fresh option on every call, so each start() resets the mode and the one-shot flag.
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.startLocation();
        } catch (Exception e) {
            // Exceptions are swallowed. If the constructor threw, client stays null and the next
            // start() retries creation; if startLocation threw, the built client is kept.
            Log.e(TAG, "start failed: " + e, e);
        }
    }

    /**
     * Stops a pending request; the client is kept for the next start.
     */
    public synchronized void stop() {
        if (client != null) {
            client.stopLocation();
        }
    }

    /**
     * Stops and releases the client.
     */
    public synchronized void stopMonitor() {
        if (client != null) {
            client.stopLocation();
            // Nulling after onDestroy makes the next start() repeat the privacy calls and build a
            // new client.
            client.onDestroy();
            client = null;
        }
    }

    /**
     * The fix as the page receives it.
     */
    static class OnceLocation {
        /**
         * Gson writes these field names as the JSON keys the page reads; time is copied as the
         * SDK's timestamp without conversion.
         */
        double lat;
        double lng;
        float accuracy;
        double alt;
        float speed;
        float bearing;
        long time;
        String address;

        OnceLocation(AMapLocation location) {
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
            this.accuracy = location.getAccuracy();
            this.alt = location.getAltitude();
            this.speed = location.getSpeed();
            this.bearing = location.getBearing();
            this.time = location.getTime();
            this.address = location.getAddress();
        }
    }
}
