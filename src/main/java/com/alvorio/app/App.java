package com.alvorio.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alvorio.app.plugins.LocationPlugin;
import com.alvorio.app.plugins.PermissionAuth;
import com.alvorio.app.plugins.QrCodePlugin;
import com.alvorio.app.plugins.StorePlugin;
import com.alvorio.app.plugins.URLPlugin;
import com.alvorio.app.util.LocationService;
import com.melmeno.hybrid.EmasHybrid;
import com.melmeno.hybrid.api.EmasHybridApi;

/**
 * The application: keeps the process-wide instance, starts the location service and the hybrid
 * container, registers the app's own bridge plugins, and owns the periodic location alarm.
 */
public class App extends Application {

    private static final String TAG = "App";

    /**
     * How often the alarm asks the location service for the latest point.
     */
    private static final long ALARM_INTERVAL_MS = 5000L;

    private static volatile App sInstance;

    private final Object alarmLock = new Object();
    private Handler alarmHandler;
    private boolean alarmRunning = false;

    /**
     * One tick of the alarm: asks for the latest point, then schedules the next tick while the
     * alarm is still on.
     */
    private final Runnable alarmTask = new Runnable() {
        @Override
        public void run() {
            synchronized (alarmLock) {
                if (!alarmRunning) {
                    return;
                }
            }
            try {
                LocationService.shared().resume();
            } catch (Exception e) {
                Log.e(TAG, "alarm tick failed: " + e, e);
            }
            synchronized (alarmLock) {
                if (alarmRunning) {
                    alarmHandler.removeCallbacks(this);
                    alarmHandler.postDelayed(this, ALARM_INTERVAL_MS);
                }
            }
        }
    };

    /**
     * The running application, or null before onCreate.
     */
    public static Application getApp() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        LocationService.shared().init();

        // The hybrid container is configured from string resources. No UC keys are given, so the
        // UC core stays off and the system WebView is used.
        EmasHybrid.getInstance()
                .setOpenLog(readBool(R.string.emas_open_log))
                .setAppKey(getString(R.string.emas_app_key))
                .setAppSecret(getString(R.string.emas_app_secret))
                .setTtid(getString(R.string.emas_ttid))
                .setAppTag(getString(R.string.emas_app_tag))
                .setAppVersion(getString(R.string.emas_app_version))
                .setDaily(readBool(R.string.emas_daily))
                .setZcacheEnable(readBool(R.string.emas_zcache_enable))
                .init(this);

        EmasHybridApi.registerPlugin(LocationPlugin.MODULE_NAME, LocationPlugin.class);
        EmasHybridApi.registerPlugin(PermissionAuth.MODULE_NAME, PermissionAuth.class);
        EmasHybridApi.registerPlugin(QrCodePlugin.MODULE_NAME, QrCodePlugin.class);
        EmasHybridApi.registerPlugin(StorePlugin.MODULE_NAME, StorePlugin.class);
        EmasHybridApi.registerPlugin(URLPlugin.MODULE_NAME, URLPlugin.class);
    }

    /**
     * Starts calling LocationService.resume() on the main looper every 5 seconds, the first call
     * right away. Calling it while the alarm already runs changes nothing. Safe from any thread.
     */
    public void startAlarm() {
        synchronized (alarmLock) {
            if (alarmRunning) {
                return;
            }
            if (alarmHandler == null) {
                alarmHandler = new Handler(Looper.getMainLooper());
            }
            alarmRunning = true;
            alarmHandler.removeCallbacks(alarmTask);
            alarmHandler.post(alarmTask);
        }
    }

    /**
     * Stops the alarm; a tick already queued is dropped. Safe from any thread.
     */
    public void stopAlarm() {
        synchronized (alarmLock) {
            alarmRunning = false;
            if (alarmHandler != null) {
                alarmHandler.removeCallbacks(alarmTask);
            }
        }
    }

    /**
     * Reads a "true"/"false" string resource; anything else counts as false.
     */
    private boolean readBool(int resId) {
        return Boolean.parseBoolean(getString(resId).trim());
    }
}
