/*
 * Process-wide entry point that collects hybrid web container settings through chained setters and
 * applies them in one fixed init sequence. init reads the fields once, in order: logging and
 * environment, app params and UC keys, the SDK init task, the bridge APIs, optional monitoring,
 * optional ZCache, event filters, the optional dynamic engine and finally monitor sampling.
 * Setters should therefore run before init, because later changes are not pushed to components
 * that are already set up. mInit is set only after the whole sequence, and both init overloads
 * return early once it is true. A concurrent URL map stores DynamicUrlInfo entries for callers and
 * is separate from init.
 */
package com.melmeno.hybrid;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.config.WVCommonConfig;
import android.taobao.windvane.config.WVDomainConfig;
import android.taobao.windvane.extra.WVUCTask;
import android.taobao.windvane.extra.config.UCGlobalConfig;
import android.taobao.windvane.extra.config.UCParams;
import android.taobao.windvane.extra.uc.WVUCPrecacheManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.monitor.WVMonitor;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.util.TaoLog;

import com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.melmeno.hybrid.api.EmasHybridApi;
import com.melmeno.hybrid.api.navigator.INavigatorAdapter;
import com.melmeno.hybrid.api.storage.IStorageAdapter;
import com.melmeno.hybrid.filter.EmasDynamicClientFilter;
import com.melmeno.hybrid.filter.EmasJSErrorClientFilter;
import com.melmeno.hybrid.filter.EmasZcacheWebViewClientFilter;
import com.melmeno.hybrid.monitor.Sampling;
import com.melmeno.hybrid.utils.ZCacheLogImpl;
import com.taobao.zcache.ZCache;
import com.taobao.zcache.config.ConfigOrigin;
import com.taobao.zcache.config.ZCacheConfigManager;
import com.taobao.zcache.config.entries.ZCacheLocaleConfig;
import com.taobao.zcache.utils.ZLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmasHybrid {

    public final String TAG = "EmasHybrid";
    /**
     * Holds the navigator and storage adapters; it is set by setConfig or by the two-argument
     * init, and the one-argument init does not read it.
     */
    private Config config;
    /**
     * open log
     */
    private boolean openLog;
    /**
     * the appkey
     */
    private String appKey;
    /**
     * the appSecret
     */
    private String appSecret;

    /**
     * ttid
     */
    private String ttid;
    /**
     * the apptage
     */
    private String appTag;
    /**
     * the appversion
     */
    private String appVersion;
    /**
     * current env
     */
    private boolean isDaily;
    /**
     * Overrides the deprecated useUc/ucsdkAppKeySec pair in init when it is enabled; its shareCore
     * and coreUnderWifiOnly flags are copied into params even when it is not enabled.
     */
    private UCConfig ucConfig;
    /**
     * enable uc
     * @Deprecated please use {@link UCConfig}
     */
    @Deprecated
    private boolean useUc = false;
    /**
     * the uc appKeySec
     * @Deprecated please use {@link UCConfig}
     */
    @Deprecated
    private String[] ucsdkAppKeySec;
    /**
     * the zcache url
     */
    private String zcacheUrl;
    /**
     * enable zcache
     */
    private boolean zcacheEnable = false;
    /**
     * enable hybrid monitor
     */
    private boolean openMonitor = true;

    /**
     * Set to true only by the last statement of init, so if any earlier step throws it stays false
     * and the next init call runs the whole sequence again.
     */
    private final AtomicBoolean mInit = new AtomicBoolean(false);
    private boolean enableDynamic = true;
    /**
     * Defaults to Sampling.All; init applies it through changeSampling as its final configuration
     * step.
     */
    private Sampling monitorSample = Sampling.All;
    /**
     * Keyed by URL and not touched by init; ConcurrentHashMap rejects null keys and values, so the
     * accessors below throw on null.
     */
    private final ConcurrentHashMap<String, DynamicUrlInfo> dynamicUrlInfoMap = new ConcurrentHashMap<>();
    private boolean localFileSupport = false;

    public EmasHybrid() {
    }

    /**
     * The holder class creates the single instance the first time it is accessed, and class
     * initialisation guarantees only one is created; the public constructor can still make
     * separate instances that share none of this state.
     */
    public static EmasHybrid getInstance() {
        return EmasHybridHolder.INSTANCE;
    }

    public void setConfig(EmasHybrid.Config config) {
        this.config = config;
    }


    /**
     * Each setter returns this so calls can be chained; the values take effect only when init
     * reads them.
     */
    public EmasHybrid setOpenLog(boolean openLog) {
        this.openLog = openLog;
        return this;
    }

    public EmasHybrid setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public EmasHybrid setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public EmasHybrid setTtid(String ttid) {
        this.ttid = ttid;
        return this;
    }

    public EmasHybrid setAppTag(String appTag) {
        this.appTag = appTag;
        return this;
    }

    public EmasHybrid setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * Chooses between the DAILY and ONLINE environments in init; ZCache is always set to ONLINE,
     * whatever this flag says.
     */
    public EmasHybrid setDaily(boolean daily) {
        isDaily = daily;
        return this;
    }

    /**
     * @deprecated use {@link #setUcConfig(UCConfig)}
     */
    @Deprecated
    public EmasHybrid setUseUc(boolean useUc) {
        // Used only together with ucsdkAppKeySec, and ignored whenever an enabled UCConfig
        // supplies keys.
        this.useUc = useUc;
        return this;
    }

    /**
     * @deprecated use {@link #setUcConfig(UCConfig)}
     */
    @Deprecated
    public EmasHybrid setUcsdkappkeySec(String[] ucsdkAppKeySec) {
        this.ucsdkAppKeySec = ucsdkAppKeySec;
        return this;
    }

    public EmasHybrid setZcacheUrl(String zcacheUrl) {
        this.zcacheUrl = zcacheUrl;
        return this;
    }

    public EmasHybrid setZcacheEnable(boolean zcacheEnable) {
        this.zcacheEnable = zcacheEnable;
        return this;
    }

    public EmasHybrid setOpenMonitor(boolean openMonitor) {
        this.openMonitor = openMonitor;
        return this;
    }

    public EmasHybrid setEnableDynamic(boolean enableDynamic) {
        this.enableDynamic = enableDynamic;
        return this;
    }

    public EmasHybrid setMonitorSample(Sampling monitorSample) {
        this.monitorSample = monitorSample;
        return this;
    }

    /**
     * Returns null when no entry was stored for the URL.
     */
    public DynamicUrlInfo getDynamicUrlInfoByUrl(String url) {
        return dynamicUrlInfoMap.get(url);
    }

    /**
     * Replaces any entry already stored for the same URL.
     */
    public void setDynamicUrlInfoByUrl(String url, DynamicUrlInfo dynamicUrlInfo) {
        dynamicUrlInfoMap.put(url, dynamicUrlInfo);
    }

    public EmasHybrid setUcConfig(UCConfig ucConfig) {
        this.ucConfig = ucConfig;
        return this;
    }

    public UCConfig getUcConfig() {
        return ucConfig;
    }

    public boolean isLocalFileSupport() {
        return localFileSupport;
    }

    public EmasHybrid setLocalFileSupport(boolean localFileSupport) {
        this.localFileSupport = localFileSupport;
        return this;
    }

    public Config getConfig() {
        return config;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTtid() {
        return ttid;
    }

    public String getAppTag() {
        return appTag;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isDaily() {
        return isDaily;
    }

    /**
     * @deprecated used {@link #getUcConfig()}
     */
    @Deprecated
    public boolean isUseUc() {
        return useUc;
    }

    public String getZcacheUrl() {
        return zcacheUrl;
    }

    public boolean isZcacheEnable() {
        return zcacheEnable;
    }

    /**
     * @deprecated used {@link #getUcConfig()}
     */
    @Deprecated
    public String[] getUcsdkappkeySec() {
        return ucsdkAppKeySec;
    }

    public boolean isOpenMonitor() {
        return openMonitor;
    }

    public boolean isEnableDynamic() {
        return enableDynamic;
    }

    /**
     * Returns the live flag itself, so callers can both read the init state and change it.
     */
    public AtomicBoolean isInit() {
        return mInit;
    }

    public Sampling getMonitorSample() {
        return monitorSample;
    }

    /**
     * The config is stored only when init has not yet run; after that the argument is ignored.
     */
    public void init(Application context, Config config) {
        if (mInit.get()) {
            TaoLog.i(TAG, "already done init");
            return;
        }
        this.config = config;
        init(context);
    }

    public void init(Application context) {
        if (mInit.get()) {
            TaoLog.i(TAG, "already done init");
            return;
        }

        //1.open log
        WindVaneSDK.openLog(openLog);
        //2.setEnv
        WindVaneSDK.setEnvMode(isDaily ? EnvEnum.DAILY : EnvEnum.ONLINE);
        //3.build WvParams
        WVAppParams params = new WVAppParams();
        params.appKey = appKey;
        params.ttid = ttid;
        params.appTag = appTag;
        params.appVersion = appVersion;
        params.appSecret = appSecret;
        //3.1 uc
        params.shareCore = ucConfig != null && ucConfig.isShareCore();
        // With no UCConfig, shareCore becomes false and coreUnderWifiOnly true, which match
        // UCConfig's own defaults.
        params.coreUnderWifiOnly = ucConfig == null || ucConfig.isCoreUnderWifiOnly();
        params.localFileSupport = localFileSupport;

        // Key selection starts from an empty array, which the deprecated flag may replace and an
        // enabled UCConfig replaces again. For example, useUc with keys A plus an enabled UCConfig
        // with keys B gives B, and an enabled UCConfig with no keys gives null, so no UC params
        // are set.
        String[] tmpSdkAppKeySec = new String[0];
        if (useUc) {
            tmpSdkAppKeySec = ucsdkAppKeySec;
        }

        if (ucConfig != null && ucConfig.isEnable()) {
            tmpSdkAppKeySec = ucConfig.getUcsdkappkeySec();
        }

        // UC params are registered only when at least one key is present; unset keys are null.
        if (tmpSdkAppKeySec != null && tmpSdkAppKeySec.length > 0) {
            UCParams ucParams = new UCParams();
            ucParams.application = context;
            ucParams.ucKeys = tmpSdkAppKeySec;
            ucParams.renderMultiPolicy = 0;
            UCGlobalConfig.getInstance().setParams(ucParams);
        }

        //3.2 pre manager
        WVUCPrecacheManager.getInstance();
        //4.common config
        WVDomainConfig.getInstance().init();
        WVCommonConfig.getInstance().init();
        //5.uc
        UCParams ucParams = UCGlobalConfig.getInstance().getParams();
        // Reads back whatever the global config holds: the object built above when keys were
        // present, otherwise whatever it held before.
        WindVaneSDK.InitTaskBuilder builder = new WindVaneSDK.InitTaskBuilder();
        builder.addTask(WVUCTask.obtainTask(ucParams));

        // Starts the SDK with the application context, the params built above and the single UC
        // task added to the builder.
        builder.init(context.getApplicationContext(), params);
        //6.dsbridge
        WVAPI.setup();
        //7.dsbridge for emas
        EmasHybridApi.setup();
        //8.monitor
        if (openMonitor) {
            // Monitor setup runs only when openMonitor is true, which is the default.
            WVMonitor.init();
            TaoLog.d(TAG, "open monitor");
        }
        //9.zcache
        if (zcacheEnable) {
            // The ZCache block uses zcacheUrl as the package prefix and initialises with appKey
            // and appVersion, a fixed online environment and a fixed locale, then adds its filter
            // for forward events.
            ZLog.setLogImpl(new ZCacheLogImpl());
            ZCacheConfigManager.setConfigOrigin(ConfigOrigin.MTOP);
            ZCache.setPackageZipPrefix(zcacheUrl);
            ZCache.setEnv(com.taobao.zcache.config.EnvEnum.ONLINE);
            ZCache.initZCache(context, appKey, appVersion);
            ZCacheLocaleConfig.getInstance().setLocale("en_SG");
            WVEventService.getInstance().addEventListener(new EmasZcacheWebViewClientFilter(), WVEventService.WV_FORWARD_EVENT);
            TaoLog.d(TAG, "open zcache");
        }
        //10.js error
        WVEventService.getInstance().addEventListener(new EmasJSErrorClientFilter(), WVEventService.WV_BACKWARD_EVENT);
        //11.dynamic if available
        if (checkDynamicAvailable()) {
            // The engine is given appKey with "@android" appended, for example "12345@android",
            // and a filter is added for backward events.
            DefaultDynamicSDKEngine.getInstance().initSdk(context.getApplicationContext(), appKey + "@android");
            WVEventService.getInstance().addEventListener(new EmasDynamicClientFilter(), WVEventService.WV_BACKWARD_EVENT);
        }
        changeSampling(getMonitorSample());
        TaoLog.d(TAG, "app monitor sample: " + getMonitorSample());

        // Marks init as done; the early checks at the top of each overload depend on this flag.
        mInit.compareAndSet(false, true);
    }

    /**
     * Maps each level to a value that shrinks tenfold per step, from 10000 for All down to 0 for
     * Zero; a value matching none of them leaves sampling unchanged, and a null argument throws a
     * NullPointerException that the catch logs.
     */
    public void changeSampling(Sampling sampling) {
        try {
            if (sampling.equals(Sampling.All)) {
                AppMonitor.setSampling(10000);
            } else if (sampling.equals(Sampling.OneTenth)) {
                AppMonitor.setSampling(1000);
            } else if (sampling.equals(Sampling.OnePercent)) {
                AppMonitor.setSampling(100);
            } else if (sampling.equals(Sampling.OneThousandth)) {
                AppMonitor.setSampling(10);
            } else if (sampling.equals(Sampling.OneTenThousandth)) {
                AppMonitor.setSampling(1);
            } else if (sampling.equals(Sampling.Zero)) {
                AppMonitor.setSampling(0);
            }
        } catch (Exception e) {
            TaoLog.w(TAG, "change sampling error " + e.getMessage());
        }
    }


    /**
     * 检查 dynamic 的 jar 包是否可用
     *
     * @return true / false
     */
    public boolean checkDynamicAvailable() {
        // Returns false without touching any class when enableDynamic is off; otherwise both named
        // classes must load, and a missing class or a failed class definition counts as
        // unavailable.
        boolean isDynamicAvailable = false;
        try {
            if (!enableDynamic) {
                return false;
            }
            Class.forName("com.alibaba.dynamicconfigadapter.DefaultDynamicSDKEngine");
            Class.forName("com.alibaba.dynamic.DynamicSdk");
            isDynamicAvailable = true;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            isDynamicAvailable = false;
        }
        return isDynamicAvailable;
    }

    /**
     * Has no setters, so its adapters are fixed once Builder.build runs; an adapter never passed
     * to the builder stays null.
     */
    public static class Config {
        public INavigatorAdapter getNavigatorAdapter() {
            return navigatorAdapter;
        }

        public IStorageAdapter getStorageAdapter() {
            return storageAdapter;
        }

        private INavigatorAdapter navigatorAdapter;
        private IStorageAdapter storageAdapter;

        public static class Builder {
            private INavigatorAdapter navigatorAdapter;
            private IStorageAdapter storageAdapter;

            public Builder setNavigatorAdapter(INavigatorAdapter navigatorAdapter) {
                this.navigatorAdapter = navigatorAdapter;
                return this;
            }

            public Builder setStorageAdapter(IStorageAdapter storageAdapter) {
                this.storageAdapter = storageAdapter;
                return this;
            }

            public Config build() {
                Config config = new Config();
                config.navigatorAdapter = navigatorAdapter;
                config.storageAdapter = storageAdapter;
                return config;
            }
        }
    }

    /**
     * Defaults are disabled, no keys, no shared core and downloads on Wi-Fi only; values can only
     * be set through Builder.
     */
    public static class UCConfig {

        private boolean enable = false;
        private String[] ucsdkAppKeySec;
        private boolean shareCore = false;
        private boolean coreUnderWifiOnly = true;

        public boolean isEnable() {
            return enable;
        }

        public String[] getUcsdkappkeySec() {
            return ucsdkAppKeySec;
        }

        public boolean isShareCore() {
            return shareCore;
        }

        public boolean isCoreUnderWifiOnly() {
            return coreUnderWifiOnly;
        }

        public static class Builder {

            private boolean enable = false;
            /**
             * the uc appkey sec
             */
            private String[] ucSdkAppKeySec;

            private boolean shareCore = false;
            /**
             * if shareCore is true. you can use coreUnderWifiOnly to setting ensure download core is only under wifi.
             */
            private boolean coreUnderWifiOnly = true;

            public Builder setEnable(boolean enable) {
                this.enable = enable;
                return this;
            }

            public Builder setUcSdkAppKeySec(String[] ucSdkAppKeySec) {
                this.ucSdkAppKeySec = ucSdkAppKeySec;
                return this;
            }

            public Builder setShareCore(boolean shareCore) {
                this.shareCore = shareCore;
                return this;
            }

            public Builder setCoreUnderWifiOnly(boolean coreUnderWifiOnly) {
                this.coreUnderWifiOnly = coreUnderWifiOnly;
                return this;
            }

            /**
             * Copies the builder's fields into a new config, so later builder changes do not
             * affect configs already built; the key array itself is shared, not copied.
             */
            public UCConfig build() {
                UCConfig config = new UCConfig();
                config.enable = enable;
                config.ucsdkAppKeySec = ucSdkAppKeySec;
                config.shareCore = shareCore;
                config.coreUnderWifiOnly = coreUnderWifiOnly;
                return config;
            }

        }
    }

    /**
     * Mutable pair of URLs with a restored flag that starts false; the constructor overwrites the
     * empty-string defaults, so null arguments stay null.
     */
    public static class DynamicUrlInfo {

        public DynamicUrlInfo(String oldUrl, String newUrl) {
            this.oldUrl = oldUrl;
            this.newUrl = newUrl;
        }

        private String oldUrl = "";
        private String newUrl = "";
        private boolean restored = false;

        public String getOldUrl() {
            return oldUrl;
        }

        public void setOldUrl(String oldUrl) {
            this.oldUrl = oldUrl;
        }

        public String getNewUrl() {
            return newUrl;
        }

        public void setNewUrl(String newUrl) {
            this.newUrl = newUrl;
        }

        public boolean isRestored() {
            return restored;
        }

        public void setRestored(boolean restored) {
            this.restored = restored;
        }
    }

    /**
     * Nested holder that is initialised only on first access, which makes getInstance lazy without
     * locking.
     */
    private static class EmasHybridHolder {
        private static final EmasHybrid INSTANCE = new EmasHybrid();
    }
}
