package com.alvorio.app.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.webview.IWVWebView;
import android.taobao.windvane.webview.WVWebView;
import android.util.Log;
import android.view.WindowManager;

import com.alvorio.app.R;
import com.alvorio.app.plugins.PermissionAuth;
import com.alvorio.app.util.GsonWrap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The launcher activity: shows the WindVane WebView with the bundled home page and offers the
 * device services the bridge plugins call (permissions, settings, intents, screen flag and page
 * notifications).
 */
public class EMASWebViewActivity extends Activity {

    private static final String TAG = "EMASWebViewActivity";

    /**
     * Request code of the location permission request.
     */
    public static final int REQUEST_CODE_LOCATION = 1001;

    private static volatile EMASWebViewActivity sInstance;

    private WVWebView webView;

    /** The page call waiting for the location permission request's result. */
    private WVCallBackContext locPermissionCtx;

    /**
     * The live activity, or null when none is created.
     */
    public static EMASWebViewActivity shared() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        webView = new WVWebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.home_url));
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The plugins (e.g. the QR code scanner) wait for their results through the bridge.
        WVJsBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public boolean checkOpenLocService() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when ACCESS_FINE_LOCATION is granted (below API 23: declared in the manifest).
     */
    public boolean checkLocPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                    getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the user for the fine and coarse location permissions (granted at install below API
     * 23) and returns true when it asked: ctx is then answered by onRequestPermissionsResult.
     */
    public boolean askLocPermission(WVCallBackContext ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        locPermissionCtx = ctx;
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_CODE_LOCATION);
        return true;
    }

    /**
     * Answers the pending location ask, as PermissionAuth answers its checks, once the user has
     * chosen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WVCallBackContext ctx = locPermissionCtx;
        if (requestCode == REQUEST_CODE_LOCATION && ctx != null) {
            locPermissionCtx = null;
            PermissionAuth.CheckResult check = new PermissionAuth.CheckResult();
            check.hasPermission = checkLocPermission();
            PermissionAuth.Result result = new PermissionAuth.Result();
            result.data = check;
            ctx.success(GsonWrap.toJson(result));
        }
    }

    /**
     * True when the system already exempts this app from battery optimisations (always below API
     * 23, which has none).
     */
    public boolean checkIgnoringBatteryOptimization() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(getPackageName());
    }

    /**
     * Opens the system request to ignore battery optimisations for this app, unless it is already
     * ignored. The plugin answers the page itself, so ctx is not kept.
     */
    public void askIgnoringBatteryOptimization(WVCallBackContext ctx) {
        if (checkIgnoringBatteryOptimization()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + getPackageName()));
        startSafely(intent);
    }

    /**
     * Shows a dialog asking the user to let the app run in the background, with a button to the
     * app's settings page.
     */
    public void alertUserToAllowBgMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(EMASWebViewActivity.this)
                        .setTitle(R.string.bg_mode_title)
                        .setMessage(R.string.bg_mode_message)
                        .setPositiveButton(R.string.bg_mode_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                startSafely(intent);
                            }
                        })
                        .setNegativeButton(R.string.bg_mode_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Opens the url with whatever app handles it.
     */
    public void openUrl(String url) {
        startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens AMap's route planner to the given destination, e.g. lat 39.9, lon 116.4, name "A B"
     * gives amapuri://route/plan/?dlat=39.9&dlon=116.4&dname=A+B&dev=0&t=0.
     */
    public void openAMAP(Double lat, Double lon, String name) {
        String encodedName;
        try {
            encodedName = URLEncoder.encode(name == null ? "" : name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedName = "";
        }
        String uri = "amapuri://route/plan/?dlat=" + lat
                + "&dlon=" + lon
                + "&dname=" + encodedName
                + "&dev=0&t=0";
        startSafely(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Keeps the screen on while this activity is shown. Safe from any thread.
     */
    public void keepScreenAlive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Undoes keepScreenAlive. Safe from any thread.
     */
    public void cancelKeepScreenAlive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Fires a DOM CustomEvent named name on the page's document, with the JSON as its detail.
     * Safe from any thread.
     */
    public void postNotification(String name, String json) {
        String script = "document.dispatchEvent(new CustomEvent('" + name
                + "',{detail:" + (json == null ? "null" : json) + "}))";
        // The WebView runs it on the UI thread.
        IWVWebView target = webView;
        if (target != null) {
            target.evaluateJavascript(script);
        }
    }

    private void startSafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent + ": " + e.getMessage());
        }
    }
}
