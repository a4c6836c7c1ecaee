/*
 * Calls the Location plugin through the WebView like a page does and checks the point rules
 * LocationService applies and the UserUtils layouts. Here call uses the action name as request id
 * and returns only the last evaluated script. setUp grants both location permissions and enables
 * GPS before the activity starts. Tests feed fixes through ShadowLocationManager, either as
 * simulated updates or as a last known location that LocationService.shared().resume() reads.
 * Tracked points reach the page as a locationUpdates event; one test also reads published points
 * from a queue on a localhost broker. await polls while idling the main looper, for work that does
 * not finish in one idle.
 */
package com.alvorio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alvorio.app.act.EMASWebViewActivity;
import com.alvorio.app.util.LocationService;
import com.alvorio.app.util.UserUtils;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Location plugin as the page calls it, the point rules LocationService rests on, and
 * UserUtils. Points differ per test: LocationService keeps its last point.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

    /**
     * detail strips this prefix and the last three characters of the script to get the point's
     * JSON.
     */
    private static final String UPDATES = "document.dispatchEvent(new CustomEvent('locationUpdates',{detail:";

    private App app;
    private EMASWebViewActivity activity;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the plugin's permission checks pass from the
        // first call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Only GPS is enabled, and fix builds GPS-provider locations to match.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(EMASWebViewActivity.class).setup().get();
    }

    @Test
    public void requestLocationPostsTheFixToThePage() throws Exception {
        // requestLocation replies with success at once; the fix itself arrives later as an
        // onceLocation event.
        assertSuccess(call("requestLocation", "{}"));
        String head = "document.dispatchEvent(new CustomEvent('onceLocation',{detail:";
        // One fix a simulated second: the client asks for 1 s updates and answers after a few.
        JSONObject fix = detail(head, await(() -> {
            // Each pass advances the main looper's clock by a second and feeds one new fix, until
            // the last script is the onceLocation event.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            locations.simulateLocation(fix(48.8566, 2.3522, 5f));
            return js().startsWith(head) ? js() : null;
        }));
        // Compared as doubles within 1e-6, while track points below are compared as strings.
        assertEquals(48.8566, fix.getDouble("lat"), 1e-6);
        assertEquals(2.3522, fix.getDouble("lng"), 1e-6);
        assertSuccess(call("requestStopLoc", "{}"));
    }

    @Test
    public void trackStartsPostsPointsAndStops() throws Exception {
        JSONObject ids = startTrack(7008, "t8");
        assertEquals(7008, ids.getLong("sid"));
        assertTrue(ids.getLong("tid") > 0 && ids.getLong("trid") > 0);

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.52, 13.405, 5f));
        LocationService.shared().resume();
        // Read without idling the looper, so the point is expected to reach the page during resume
        // itself.
        JSONObject point = detail(UPDATES, js());
        assertEquals("52.52", point.getString("lat"));
        assertEquals("13.405", point.getString("lng"));

        assertSuccess(call("stopTrack", "{}"));
        // After stopTrack, startTrack with a non-numeric sid fails; its reply id is the action
        // name, startTrack.
        assertTrue(call("startTrack", "{\"sid\":\"x\"}").startsWith("window.WindVane&&window.WindVane.onFailure('startTrack'"));
    }

    @Test
    public void startUpdatesSendsPointsWithTheFlightToTheQueue() throws Exception {
        startTrack(7007, "t7");
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(38.7223, -9.1393, 5f));
        String queue = app.getString(R.string.mq_queue);
        // Needs a broker on localhost at ConnectionFactory's default port and credentials; the
        // queue name is the mq_queue resource.
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost("localhost");
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            channel.queueDeclare(queue, false, false, false, null);
            // Purging first keeps leftover messages from earlier runs from being read.
            channel.queuePurge(queue);
            // The nanoTime suffix makes the flight number unique to this run, so the match below
            // finds this run's message.
            String flight = "AF" + System.nanoTime();
            assertSuccess(call("startUpdates", "{\"flight_no\":\"" + flight + "\"}"));
            // Skips messages other runs may publish to the shared queue meanwhile.
            JSONObject msg = await(() -> {
                // basicGet with auto-ack removes each message it reads, so messages without this
                // flight are consumed and skipped.
                GetResponse got = channel.basicGet(queue, true);
                String body = got == null ? "" : new String(got.getBody(), StandardCharsets.UTF_8);
                return body.contains(flight) ? new JSONObject(body) : null;
            });
            assertEquals(flight, msg.getString("flight_no"));
            assertEquals("38.7223", msg.getString("lat"));
            assertEquals("7007", msg.getString("sid"));
            // The keep-screen-on flag is set while updates run and cleared by stopUpdates; both
            // states are awaited rather than checked once.
            await(() -> keepsScreenOn() ? true : null);

            assertSuccess(call("stopUpdates", "{}"));
            await(() -> keepsScreenOn() ? null : true);
        }
    }

    /**
     * A point repeating the last accepted latitude (or longitude) or with accuracy >= 101 is
     * dropped and never becomes the reference; the bearing runs from the last accepted point.
     */
    @Test
    public void pointRulesDropRepeatsAndInaccurateFixesAndComputeBearing() throws Exception {
        startTrack(7009, "rules");
        // The first point after startTrack is accepted; only its bearing's sign is checked.
        assertTrue(resume(0.001, 10.001, 5f) >= 0);
        // From (0.001, 10.001) to (-0.001, 9.999) both coordinates fall by 0.002, a south-west
        // heading of about 225 degrees.
        assertEquals(225, resume(-0.001, 9.999, 5f), 0.01);
        // Repeats latitude -0.001 of the last accepted point, so nothing is posted.
        assertEquals(-1, resume(-0.001, 9.5, 5f), 0);
        // Repeats longitude 9.999 of the last accepted point, so it is dropped as well.
        assertEquals(-1, resume(1.0, 9.999, 5f), 0);
        // Accuracy 101 is at the limit, so it is dropped even with new coordinates.
        assertEquals(-1, resume(1.0, 11.0, 101f), 0);
        // Accuracy 100.9 passes; the bearing runs from (-0.001, 9.999), not from a dropped point,
        // so north-east at 45 degrees.
        assertEquals(45, resume(0.001, 10.001, 100.9f), 0.01);
    }

    @Test
    public void userNamesAndPasswordFollowTheDocumentedLayouts() throws Exception {
        // Sets the static prefix each decoded user name starts with; it stays set for later tests
        // in the same JVM.
        UserUtils.ACCESS_FROM_USER = 2;
        // Layout: prefix, then the second argument, then the first, then the third when given,
        // joined by colons.
        assertEquals("2:d1:u9", decode(UserUtils.getUserName("u9", "d1")));
        assertEquals("2:d1:u9:k3", decode(UserUtils.getUserName("u9", "d1", "k3")));

        long before = System.currentTimeMillis();
        // The password decodes to "hmac:time", where time in milliseconds must fall within the
        // call's window.
        String[] parts = decode(UserUtils.getPassord("dev-42")).split(":");
        long tm = Long.parseLong(parts[1]);
        assertTrue(tm >= before && tm <= System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("dev-42".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        // Recomputes HmacSHA1 of the time string, keyed by the device id, as lowercase hex to
        // compare with the first part.
        for (byte b : mac.doFinal(parts[1].getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), parts[0]);
    }

    /** createTrack then startTrack from the page; returns the created ids (trid, sid, tid). */
    private JSONObject startTrack(long sid, String terminal) throws Exception {
        // The ids go out as strings in the params but are read back as longs from the reply data.
        JSONObject created = assertSuccess(call("createTrack",
                "{\"sid\":\"" + sid + "\",\"terminalName\":\"" + terminal + "\"}"));
        JSONObject ids = created.getJSONObject("data");
        JSONObject started = assertSuccess(call("startTrack", "{\"sid\":\"" + sid + "\",\"trid\":\""
                + ids.getLong("trid") + "\",\"tid\":\"" + ids.getLong("tid") + "\"}"));
        assertEquals("0", started.getString("code"));
        return ids;
    }

    /** Feeds one GPS fix and resumes: the bearing posted to the page, or -1 when none is posted. */
    private double resume(double lat, double lng, float accuracy) throws Exception {
        // Evaluates a placeholder script so that an earlier point's locationUpdates script cannot
        // be mistaken for this one's.
        webView().evaluateJavascript("0", null);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lng, accuracy));
        LocationService.shared().resume();
        idle();
        // A point posted with bearing 225 returns 225; a dropped point leaves the placeholder as
        // the last script and returns -1.
        return js().startsWith(UPDATES) ? detail(UPDATES, js()).getDouble("bearing") : -1;
    }

    /** Calls Location.action as the page does (request id = action); returns the script evaluated back. */
    private String call(String action, String json) throws Exception {
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(),
                "hybrid://Location:" + action + "/" + action + "?" + URLEncoder.encode(json, "UTF-8"));
        idle();
        return js();
    }

    private static JSONObject assertSuccess(String js) throws Exception {
        String head = "window.WindVane&&window.WindVane.onSuccess('";
        assertTrue(js, js.startsWith(head));
        // Takes the text after "'," up to the final ")", reads it as a JSON string literal, then
        // parses that string as the reply.
        String payload = (String) new JSONTokener(js.substring(js.indexOf("',") + 2, js.length() - 1)).nextValue();
        JSONObject reply = new JSONObject(payload);
        assertTrue(payload, reply.getBoolean("success"));
        return reply;
    }

    private static JSONObject detail(String head, String js) throws Exception {
        assertTrue(js, js.startsWith(head));
        // Drops head and the three characters that close the event call, leaving the detail JSON.
        return new JSONObject(js.substring(head.length(), js.length() - 3));
    }

    private static Location fix(double lat, double lng, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        // Stamps both the wall-clock time and the elapsed realtime, so the fix carries the current
        // time on both clocks.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** The WebView the activity shows. */
    private WebView webView() {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String js() {
        String js = shadowOf(webView()).getLastEvaluatedJavascript();
        // A WebView that has evaluated nothing maps to "", so startsWith checks fail instead of
        // throwing NullPointerException.
        return js == null ? "" : js;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls check (idling the main looper) until it gives non-null, for up to 10 s. */
    private static <T> T await(Callable<T> check) throws Exception {
        // Wall-clock deadline; each pass idles, checks, then sleeps 50 ms so work on other threads
        // gets time to finish.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            T got = check.call();
            if (got != null) {
                return got;
            }
            // Fails with "timed out" once the deadline passes without a non-null result.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
