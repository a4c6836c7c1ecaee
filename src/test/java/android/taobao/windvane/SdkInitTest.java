package android.taobao.windvane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.config.WVCookieConfigData;
import android.taobao.windvane.extra.WVUCTask;
import android.taobao.windvane.extra.config.UCParams;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.webview.CoreEventCallback;
import android.taobao.windvane.webview.WVWebView;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alvorio.app.R;
import com.alvorio.app.act.EMASWebViewActivity;
import com.melmeno.hybrid.EmasHybrid;
import com.melmeno.hybrid.monitor.Sampling;
import com.taobao.orange.OrangeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * EmasHybrid.init (run by App.onCreate before each test) and what it sets going: the UC
 * core task, Orange config updates, and the ZCache, JS-error and dynamic filters as the app's
 * WebView clients reach them, and the monitor sampling.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /** Key values no one can verify; the app ships no UC keys. */
    private static final String[] UNVERIFIED_UC_KEYS = {"unverified-uc-key-1", "unverified-uc-key-2"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** App's init set the globals and monitor; a second init does nothing. */
    @Test
    public void initSetsUpSdkAndSecondInitDoesNothing() {
        EmasHybrid hybrid = EmasHybrid.getInstance();
        assertTrue(hybrid.isInit().get());
        assertNotNull(GlobalConfig.context);
        assertEquals(EnvEnum.ONLINE, GlobalConfig.env);
        String version = app.getString(R.string.emas_app_version);
        assertEquals(version, GlobalConfig.getInstance().getAppVersion());
        assertNotNull(WVMonitorService.getWvMonitorInterface());

        EmasHybrid.Config config = hybrid.getConfig();
        try {
            hybrid.setAppVersion("second-init-version").init(app);
            assertEquals(version, GlobalConfig.getInstance().getAppVersion());
            hybrid.init(app, new EmasHybrid.Config.Builder().build());
            assertSame(config, hybrid.getConfig());
        } finally {
            hybrid.setAppVersion(version);
        }
    }

    /** An enabled UC config given neither keys nor a shared core inits with the core unshared. */
    @Test
    public void ucConfigWithoutKeysOrSharedCoreInits() {
        EmasHybrid hybrid = new EmasHybrid().setOpenLog(true).setEnableDynamic(false)
                .setAppVersion(app.getString(R.string.emas_app_version))
                .setUcConfig(new EmasHybrid.UCConfig.Builder().setEnable(true).build());
        hybrid.init(app);
        assertTrue(hybrid.isInit().get());
        assertFalse(GlobalConfig.getInstance().isShareCore());
    }

    /**
     * The UC task init obtained is refused without application or keys; with key values it
     * runs the setup chain, the core refuses them and the registered callback hears one onError,
     * with the core off.
     */
    @Test
    public void ucTaskRefusedWithoutAppOrKeysAndCoreRefusesKeys() {
        final AtomicInteger prepared = new AtomicInteger();
        final AtomicInteger errors = new AtomicInteger();
        CoreEventCallback callback = new CoreEventCallback() {
            @Override
            public void onUCCorePrepared() {
                prepared.incrementAndGet();
            }

            @Override
            public void onCoreSwitch() {
            }

            @Override
            public void onError() {
                errors.incrementAndGet();
            }
        };
        WVUCTask task = WVUCTask.obtainTask(null);
        UCParams params = task.getParams();
        task.setCoreEventCallback(callback);

        params.application = null;
        params.ucKeys = UNVERIFIED_UC_KEYS;
        task.run();
        params.application = app;
        params.ucKeys = null;
        task.run();
        assertEquals(0, errors.get());

        params.ucKeys = UNVERIFIED_UC_KEYS;
        task.run();
        assertEquals(1, errors.get());
        assertEquals(0, prepared.get());
        assertFalse(WVCore.getInstance().checkCoreInit());
    }

    /** Orange pushes reach the cookie black list and a common-config field. */
    @Test
    public void orangeUpdatesReachConfigHandlers() {
        WVConfigTask.obtainTask().run();
        String blackList = "tracker.example.com;" + System.nanoTime();
        OrangeConfig.getInstance().updateConfigs("cookie_black_list",
                Collections.singletonMap("cookieBlackList", blackList));
        assertEquals(blackList, WVCookieConfigData.obtainCookieConfigData().cookieBlackList);

        String excluded = "3.1." + System.nanoTime();
        OrangeConfig.getInstance().updateConfigs("windvane_common",
                Collections.singletonMap("excludeUCVersions", excluded));
        assertEquals(excluded, WVConfigManager.getInstance().getCommonConfigData().excludeUCVersions);
    }

    /** With ZCache on, an installed file is served with v/s/name headers; a miss loads normally. */
    @Test
    public void zcacheServesInstalledFileThroughWebViewClient() throws Exception {
        File pkg = new File(app.getFilesDir(), "zcache/shop");
        File page = new File(pkg, "zc.example.com/app/index.html");
        assertTrue(page.getParentFile().mkdirs());
        Files.write(page.toPath(), "<p>cached</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pkg, ".version").toPath(), "1.2.3 45".getBytes(StandardCharsets.UTF_8));

        // The app's own init, run again with ZCache switched on.
        EmasHybrid hybrid = EmasHybrid.getInstance();
        hybrid.isInit().set(false);
        hybrid.setZcacheEnable(true).init(app);
        try {
            WVWebView webView = webView();
            WebViewClient client = shadowOf(webView).getWebViewClient();

            WebResourceResponse hit = client.shouldInterceptRequest(webView,
                    request("https://zc.example.com/app/index.html?x=1", false));
            Map<String, String> headers = hit.getResponseHeaders();
            assertEquals("1.2.3", headers.get("v"));
            assertEquals("45", headers.get("s"));
            assertEquals("shop", headers.get("name"));
            assertEquals(200, hit.getStatusCode());
            assertEquals("<p>cached</p>", new String(hit.getData().readAllBytes(), StandardCharsets.UTF_8));

            assertNull(client.shouldInterceptRequest(webView, request("https://zc.example.com/app/other.html", false)));
        } finally {
            hybrid.setZcacheEnable(false);
        }
    }

    /** A page console error reaches the reporter as H5_ERROR, code = source url without scheme. */
    @Test
    public void consoleErrorReachesReporter() {
        WVWebView webView = webView();
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("boom",
                "https://cdn.example.com/js/app.js", 12, ConsoleMessage.MessageLevel.ERROR));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BizErrorReporter");
        assertEquals(1, logs.size());
        assertEquals("businessType=H5_ERROR exceptionCode=cdn.example.com/js/app.js exceptionArg1=12"
                + " exceptionArg2=boom exceptionArg3=" + webView.getUrl(), logs.get(0).msg);
    }

    /** A main-frame load error for a url with DynamicUrlInfo loads the old url once only. */
    @Test
    public void loadErrorFallsBackToOldUrlOnce() {
        String newUrl = "https://dyn.example.com/new-" + System.nanoTime() + ".html";
        String oldUrl = "https://dyn.example.com/old.html";
        EmasHybrid.getInstance().setDynamicUrlInfoByUrl(newUrl, new EmasHybrid.DynamicUrlInfo(oldUrl, newUrl));
        WVWebView webView = webView();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        webView.loadUrl(newUrl);
        client.onReceivedError(webView, request(newUrl, true), null);
        assertEquals(oldUrl, shadowOf(webView).getLastLoadedUrl());

        webView.loadUrl(newUrl);
        client.onReceivedError(webView, request(newUrl, true), null);
        assertEquals(newUrl, shadowOf(webView).getLastLoadedUrl());
    }

    /** Each Sampling sets its rate; a null one is only logged and keeps the rate. */
    @Test
    public void changeSamplingSetsEachRate() {
        EmasHybrid hybrid = EmasHybrid.getInstance();
        Sampling[] samplings = {Sampling.Zero, Sampling.OneTenThousandth, Sampling.OneThousandth,
                Sampling.OnePercent, Sampling.OneTenth, Sampling.All};
        int[] rates = {0, 1, 10, 100, 1000, 10000};
        for (int i = 0; i < samplings.length; i++) {
            hybrid.changeSampling(samplings[i]);
            assertEquals(samplings[i].name(), rates[i], AppMonitor.getSampling());
        }
        hybrid.changeSampling(null);
        assertEquals(10000, AppMonitor.getSampling());
    }

    /** The launcher activity's WebView, set up through the activity's lifecycle. */
    private static WVWebView webView() {
        EMASWebViewActivity activity = Robolectric.buildActivity(EMASWebViewActivity.class).setup().get();
        return (WVWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A GET request as the WebView hands it to its client. */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
