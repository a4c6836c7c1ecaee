package com.alvorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.util.TaoLog;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvorio.app.act.EMASWebViewActivity;
import com.melmeno.container.module.storage.SPUtils;
import com.melmeno.hybrid.EmasHybrid;
import com.melmeno.hybrid.api.EmasHybridApi;
import com.melmeno.hybrid.api.storage.IStorageAdapter;
import com.xuexiang.xqrcode.XQRCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A page in the launcher activity's WebView calls a bridge module by navigating
 * to hybrid://Module:reqId/action?params, and gets its answer evaluated back in the same WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgePluginsTest {

    /**
     * Group 1 is onSuccess or onFailure, group 2 the numeric request id, and group 3 the raw
     * argument, a JavaScript string literal holding the payload.
     */
    private static final Pattern REPLY = Pattern.compile(
            "window\\.WindVane&&window\\.WindVane\\.(onSuccess|onFailure)\\('(\\d+)',(.*)\\)");
    /**
     * What the bridge answers for a module it cannot find, in the same "kind payload" form that
     * replies produces.
     */
    private static final String NO_HANDLER = "onFailure {\"ret\":\"HY_NO_HANDLER\"}";

    private Context app;
    private EMASWebViewActivity activity;
    private ShadowActivity shadowActivity;
    /**
     * JUnit makes a new instance per test, so this starts at 0 each time; call pre-increments it,
     * so the first call of a test uses id 1.
     */
    private int reqId;

    @Before
    public void startActivity() {
        // WVCallBackContext logs each script right before evaluating it (a dropped second reply is
        // logged as a warning); ShadowWebView keeps only the last one, so the earlier replies of a
        // call are read from that log.
        TaoLog.setLogSwitcher(true);
        // Each test starts its own activity; app and shadowActivity are read by the checks that
        // follow on started intents and permission requests.
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(EMASWebViewActivity.class).setup().get();
        shadowActivity = shadowOf(activity);
    }

    /** The replies evaluated in the page while the action runs, each "onSuccess|onFailure payload". */
    private List<String> replies(Runnable action) throws Exception {
        // ShadowLog keeps entries for the whole test, so the count taken before the action marks
        // where this action's entries begin.
        int before = ShadowLog.getLogsForTag("WVCallBackContext").size();
        action.run();
        // Runs whatever the action posted to the main looper, such as a reply posted through a
        // Handler, before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WVCallBackContext");
        List<String> out = new ArrayList<>();
        String last = null;
        for (ShadowLog.LogItem item : logs.subList(before, logs.size())) {
            // Only DEBUG entries stand for scripts that ran; warning entries are left out of the
            // result.
            if (item.type != Log.DEBUG) {
                continue;
            }
            last = item.msg;
            Matcher m = REPLY.matcher(item.msg);
            assertTrue(item.msg, m.matches());
            assertEquals(String.valueOf(reqId), m.group(2));
            // Wrapping group 3 in brackets parses it as a one-element JSON array, which unescapes
            // the literal: '{\"a\":1}' gives {"a":1}, and the entry reads "onSuccess {"a":1}".
            out.add(m.group(1) + " " + new JSONArray("[" + m.group(3) + "]").getString(0));
        }
        // Ties the log to the WebView: the last logged script must be the one ShadowWebView last
        // evaluated.
        if (last != null) {
            assertEquals(last,
                    shadowOf(webView()).getLastEvaluatedJavascript());
        }
        return out;
    }

    /** The WebView the activity shows. */
    private WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Makes the page call as a page does: a hybrid:// navigation through the WebView's client. */
    private List<String> call(String module, String action, String params) throws Exception {
        String url = "hybrid://" + module + ":" + (++reqId) + "/" + action + "?"
                + URLEncoder.encode(params, "UTF-8");
        WebView web = webView();
        // The client must claim the URL by returning true; a false return fails inside the action
        // before any reply is read.
        return replies(() -> assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)));
    }

    /** The one reply's JSON payload, after checking it is a success (or a failure). */
    private static JSONObject only(List<String> replies, boolean success) throws Exception {
        // The whole reply list is the failure message, so a wrong count shows every reply that
        // came back.
        assertEquals(replies.toString(), 1, replies.size());
        String prefix = success ? "onSuccess " : "onFailure ";
        assertTrue(replies.get(0), replies.get(0).startsWith(prefix));
        return new JSONObject(replies.get(0).substring(prefix.length()));
    }

    @Test
    public void storeKeepsValuesInItsPreferences() throws Exception {
        // Opens the preferences file the store plugin writes to, so stored values can be checked
        // outside the bridge.
        SharedPreferences prefs = app.getSharedPreferences("EmasHybrid.StorePlugin", Context.MODE_PRIVATE);

        // Both values come back as strings: the number 5 is read as "5".
        assertTrue(only(call("store", "set", "{\"a\":\"x y\",\"b\":5}"), true).getBoolean("success"));
        assertEquals("x y", prefs.getString("a", null));
        assertEquals("5", prefs.getString("b", null));

        assertEquals("x y", only(call("store", "get", "a"), true).getString("data"));
        // getAll returns both keys a and b, hence a length of 2.
        JSONObject all = only(call("store", "getAll", ""), true).getJSONObject("data");
        assertEquals(2, all.length());
        assertEquals("5", all.getString("b"));

        assertTrue(only(call("store", "remove", "a"), true).getBoolean("data"));
        assertFalse(prefs.contains("a"));
        assertTrue(only(call("store", "removeAll", ""), true).getBoolean("data"));
        assertTrue(prefs.getAll().isEmpty());

        // Malformed JSON gives a failure reply with success false and code -1, and nothing is
        // written.
        JSONObject bad = only(call("store", "set", "{not json"), false);
        assertFalse(bad.getBoolean("success"));
        assertEquals(-1, bad.getInt("code"));
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void urlOpensPageAndMapRoute() throws Exception {
        List<String> replies = call("URL", "openURL", "{\"url\":\"https://example.com/a?b=1\"}");
        // openURL gives exactly one reply, with code as the string "0", before the started intent
        // is checked.
        assertEquals(Arrays.asList("onSuccess {\"code\":\"0\",\"success\":true}"), replies);
        Intent view = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a?b=1", view.getDataString());

        // The reply is ignored here; only the started intent's route query parameters are checked.
        call("URL", "openAMAP", "{\"lat\":39.9,\"lon\":116.4,\"poiName\":\"Gate A\"}");
        Uri route = shadowActivity.getNextStartedActivity().getData();
        assertEquals("amapuri", route.getScheme());
        assertEquals("39.9", route.getQueryParameter("dlat"));
        assertEquals("116.4", route.getQueryParameter("dlon"));
        assertEquals("Gate A", route.getQueryParameter("dname"));
    }

    /** Calls a Permission action: its one success reply carries hasPermission. */
    private boolean permission(String action) throws Exception {
        // The code is compared as the string "0", not as a number.
        JSONObject result = only(call("Permission", action, ""), true);
        assertEquals("0", result.getString("code"));
        return result.getJSONObject("data").getBoolean("hasPermission");
    }

    @Test
    public void permissionChecksFollowTheDevice() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, fine location denied and battery optimizations not ignored, so each
        // of the four checks below should report false.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);

        assertFalse(permission("checkOpenLocService"));
        assertFalse(permission("checkLocationAlways"));
        assertFalse(permission("checkLocationWhenInUse"));
        assertFalse(permission("checkIgnoreBatteryOpt"));

        // Only the network provider is switched back on; GPS stays off, yet checkOpenLocService is
        // expected to report true.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);

        assertTrue(permission("checkOpenLocService"));
        assertTrue(permission("checkLocationAlways"));
        assertTrue(permission("checkLocationWhenInUse"));
        assertTrue(permission("checkIgnoreBatteryOpt"));
    }

    @Test
    public void permissionAsksRequestAndAlert() throws Exception {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), false);

        // While optimizations are not ignored, the ask replies false at once and starts the system
        // request screen for this package.
        assertFalse(permission("askIgnoreBatteryOpt"));
        Intent battery = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Once optimizations are ignored, the ask replies true and starts nothing, as the null
        // next intent shows.
        assertTrue(permission("askIgnoreBatteryOpt"));
        assertNull(shadowActivity.getNextStartedActivity());

        // A location ask is answered once the user has chosen in the system dialog.
        assertTrue(call("Permission", "askLocationAlways", "").isEmpty());
        // Robolectric shows no system dialog, so the request is read back here and its result is
        // delivered by hand below.
        ShadowActivity.PermissionsRequest always = shadowActivity.getLastRequestedPermission();
        assertEquals(EMASWebViewActivity.REQUEST_CODE_LOCATION, always.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(always.requestedPermissions));
        // Grants come before the result is delivered, so any permission check made while handling
        // it sees both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(always.requestedPermissions);
        JSONObject chosen = only(replies(() -> activity.onRequestPermissionsResult(always.requestCode,
                always.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED})), true);
        assertTrue(chosen.getJSONObject("data").getBoolean("hasPermission"));
        assertTrue(permission("askLocationWhenInUse"));
        // askLocationWhenInUse still issues a new permission request, yet replies at once with
        // hasPermission true because the permission is already held.
        assertNotSame(always, shadowActivity.getLastRequestedPermission());

        // The background-settings ask replies true and leaves a showing dialog titled with
        // bg_mode_title.
        assertTrue(permission("alertUserAppBackgroudSettings"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.bg_mode_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void qrCodeScanAnswersThePageWithTheResult() throws Exception {
        // Without camera permission, scan fails with the no_permissions text, shows the same text
        // as a toast and starts no scanner.
        assertEquals(app.getString(R.string.no_permissions), only(call("qrCode", "scan", ""), false).getString("msg"));
        assertEquals(app.getString(R.string.no_permissions), ShadowToast.getTextOfLatestToast());
        assertNull(shadowActivity.getNextStartedActivityForResult());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(call("qrCode", "scan", "").isEmpty());
        // The scanner is started for result with request code 100; receiveResult hands the result
        // back to the activity with that code.
        ShadowActivity.IntentForResult scan = shadowActivity.getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        assertEquals(XQRCode.ACTION_SCAN, scan.intent.getAction());

        // The scanned text is read from the result_data extra and comes back as data.code, with
        // numeric code 0 and success true.
        Intent data = new Intent().putExtra("result_data", "QR-42");
        JSONObject reply = only(replies(() -> shadowActivity.receiveResult(scan.intent, Activity.RESULT_OK, data)), true);
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getBoolean("success"));
        assertEquals("QR-42", reply.getJSONObject("data").getString("code"));
    }

    @Test
    public void storageUsesAdapterFirstElseSharedPreferences() throws Exception {
        // With no adapter configured, setItem replies with an empty JSON object and the value
        // lands where SPUtils reads it.
        assertEquals("{}", only(call("Storage", "setItem", "{\"key\":\"k\",\"value\":\"v\"}"), true).toString());
        assertEquals("v", SPUtils.get(app, "k", ""));
        JSONObject got = only(call("Storage", "getItem", "{\"key\":\"k\"}"), true);
        assertEquals("HY_SUCCESS", got.getString("ret"));
        assertEquals("v", got.getString("data"));
        only(call("Storage", "removeItem", "{\"key\":\"k\"}"), true);
        assertNull(SPUtils.get(app, "k", null));

        // Empty params fail with msg HY_PARAM_ERR; unparseable params fail with HY_FAILED as both
        // ret and msg.
        assertEquals("HY_PARAM_ERR", only(call("Storage", "setItem", ""), false).getString("msg"));
        JSONObject bad = only(call("Storage", "getItem", "{oops"), false);
        assertEquals("HY_FAILED", bad.getString("ret"));
        assertEquals("HY_FAILED", bad.getString("msg"));

        // An adapter that takes setItem and the getItem of k3, answered later, and leaves the other
        // getItem calls to the default storage.
        List<String> taken = new ArrayList<>();
        // The adapter config is swapped in and the old one restored in finally, so later tests see
        // the default storage.
        EmasHybrid.Config before = EmasHybrid.getInstance().getConfig();
        EmasHybrid.getInstance().setConfig(new EmasHybrid.Config.Builder().setStorageAdapter(new IStorageAdapter() {
            // Claims every setItem by returning add's result, which is true for a list, and never
            // calls the callback, yet one empty success reply is still expected below.
            @Override public boolean setItem(String params, WVCallBackContext callback) { return taken.add(params); }
            @Override public boolean getItem(String params, WVCallBackContext callback) {
                WVResult stored = new WVResult();
                stored.addData("data", "from-adapter");
                // Returns false for other keys so the plugin falls back to default storage; for k3
                // the success is posted and only arrives once replies idles the main looper.
                return params.contains("k3") && new Handler(Looper.getMainLooper()).post(() -> callback.success(stored));
            }
            @Override public boolean removeItem(String params, WVCallBackContext callback) { return false; }
        }).build());
        try {
            String params = "{\"key\":\"k2\",\"value\":\"w\"}";
            assertEquals("{}", only(call("Storage", "setItem", params), true).toString());
            assertEquals(Arrays.asList(params), taken);
            // The value the adapter took never reaches SharedPreferences.
            assertNull(SPUtils.get(app, "k2", null));
            // k2 falls back to default storage, which holds nothing for it, so data is the empty
            // string.
            assertEquals("", only(call("Storage", "getItem", "{\"key\":\"k2\"}"), true).getString("data"));
            assertEquals("from-adapter", only(call("Storage", "getItem", "{\"key\":\"k3\"}"), true).getString("data"));
        } finally {
            EmasHybrid.getInstance().setConfig(before);
        }
    }

    @Test
    public void remoteLogOpensForAUser() throws Exception {
        // A user id opens the remote log with HY_SUCCESS; empty params fail with ret HY_FAILED and
        // a payload that also has a HY_FAILED key.
        assertEquals("HY_SUCCESS", only(call("WVLogTool", "openRemoteLog", "user-7"), true).getString("ret"));
        JSONObject failed = only(call("WVLogTool", "openRemoteLog", ""), false);
        assertEquals("HY_FAILED", failed.getString("ret"));
        assertTrue(failed.has("HY_FAILED"));
    }

    /** A page-callable plugin that echoes its action and params. */
    public static class EchoPlugin extends WVApiPlugin {
        @Override
        protected boolean execute(String action, String params, WVCallBackContext callback) {
            // The reply payload is "action:params", e.g. ping:{"n":1} for action ping with params
            // {"n":1}.
            callback.success(action + ":" + params);
            return true;
        }
    }

    @Test
    public void registeredPluginsAnswerUntilUnregistered() throws Exception {
        EmasHybridApi.registerPlugin("EchoTest", EchoPlugin.class);
        try {
            assertEquals(Arrays.asList("onSuccess ping:{\"n\":1}"), call("EchoTest", "ping", "{\"n\":1}"));
        } finally {
            EmasHybridApi.unregisterPlugin("EchoTest");
        }
        // Once unregistered, EchoTest answers HY_NO_HANDLER, just like Call, Navigator and an
        // unknown module name.
        assertEquals(Arrays.asList(NO_HANDLER), call("EchoTest", "ping", "{\"n\":1}"));
        assertEquals(Arrays.asList(NO_HANDLER), call("Call", "phone", "{}"));
        assertEquals(Arrays.asList(NO_HANDLER), call("Navigator", "push", "{}"));
        assertEquals(Arrays.asList(NO_HANDLER), call("NoSuchModule", "any", ""));
    }
}
