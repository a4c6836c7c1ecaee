/*
 * Starts the UC web core at most once per process and tracks whether pages render on it. initCore
 * leads to initUCCore, which picks a download URL by CPU architecture and debug flag. initUCLIb
 * then refuses sandbox and GPU processes and computes the multi-process policies. initUCUnit
 * builds a SetupTask from one of three sources (a bundled 7z archive, an already unpacked library
 * directory, or a download), applies shared options and starts it. The nested callback classes
 * react to setup events: they flip isUCSDKSupport, set coreCode, notify registered
 * CoreEventCallbacks and report errors. The AtomicBooleans hold the started and succeeded state
 * shared by these paths.
 */
package android.taobao.windvane.extra.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.UCParamData;
import android.taobao.windvane.config.WVCommonConfig;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.experiment.WVExperimentManager;
import android.taobao.windvane.extra.config.UCGlobalConfig;
import android.taobao.windvane.extra.uc.ProcessLockUtil;
import android.taobao.windvane.extra.uc.UCCoreStartup;
import android.taobao.windvane.extra.uc.WVUCServiceWorkerClient;
import android.taobao.windvane.ha.UCHAManager;
import android.taobao.windvane.ha.WVHAManager;
import android.taobao.windvane.monitor.WVMonitorService;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.ConfigStorage;
import android.taobao.windvane.util.EnvUtil;
import android.taobao.windvane.util.NetWork;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.CoreEventCallback;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.webkit.ValueCallback;

import com.taobao.uc.UCSoSettings;
import com.uc.webview.export.ServiceWorkerController;
import com.uc.webview.export.WebView;
import com.uc.webview.export.business.BusinessWrapper;
import com.uc.webview.export.cyclone.UCKnownException;
import com.uc.webview.export.extension.UCCore;
import com.uc.webview.export.internal.setup.UCMRunningInfo;
import com.uc.webview.export.utility.SetupTask;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Process-wide singleton; every field below is per-instance state that the setup callbacks mutate
 * from whatever thread the UC SDK or thread pool delivers them on.
 */
class WVCoreInner {

  private static final String TAG = "WVCore";

  private static WVCoreInner instance;
  /**
   * Stays null until a listener registers while UC is not yet usable; it is then created as a
   * CopyOnWriteArrayList so callbacks can iterate it on other threads while listeners are added or
   * removed.
   */
  private List<CoreEventCallback> coreEventCallbacks;

  /**
   * Lazily created; the second null check inside the class lock stops two concurrent first callers
   * from each building an instance.
   */
  public static WVCoreInner getInstance() {
    if (instance == null) {
      synchronized (WVCoreInner.class) {
        if (instance == null) {
          instance = new WVCoreInner();
        }
      }
    }
    return instance;
  }

  /**
   * -1 means never set; initCore turns -1 into 2, and initUCLibByThick7Z stores 1 or 0 after
   * attempting injection, skipping the attempt only when it already holds 1.
   */
  private int injected = -1;

  void setForegroundInitUC(boolean foregroundInitUC) {
    sForegroundInitUC = foregroundInitUC;
  }

  private static final String WINDVANE_NAMESPACE = "WindVane";

  /**
   * UC内核使用的Dex位置
   */
  private static final String UC_CORE_OLD_VERSION_7Z_DEX_PATH = "UC_PATH";
  /**
   * Filled by initUCCore before setup runs; only the download path passes it to the SDK as the
   * update URL.
   */
  String UC_CORE_URL = "";
  /**
   * Sent to the SDK as the SYSTEM_WEBVIEW setup option in initUCUnit.
   */
  private boolean mUseSystemWebView = false;

  /**
   * Written by setMultiPolicy and read by initUCUnit, so setMultiPolicy must run first; 0 leaves
   * multi-process off, while 1 and 2 are the modes chosen there.
   */
  private int renderMultiPolicy = 0;
  private int gpuMultiPolicy = 0;

  public boolean useSystemWebView() {
    return mUseSystemWebView;
  }

  private static final String _2G = "2g";
  private static final String WIFI = "WIFI";
  private static final String _3G = "3g";
  private static final String _4G = "4g";

  /**
   * Set once checkSW succeeds, so the service worker client is installed only one time.
   */
  private boolean isSWInit = false;
  /**
   * Decides the app_st_o option on the thick path: true sends 1, false sends 2.
   */
  private boolean sForegroundInitUC = false;
  /**
   * -1 until known; the log callback sets it from a UCKnownException error code, and
   * onUCMCoreSwitched sets it to 0 once the UC core is active.
   */
  private int coreCode = -1;//内核加载状态
  /**
   * Claimed by compareAndSet so only one caller runs setup; cleared again when initUCCore catches
   * a throw or DownloadEnv refuses the network, which lets a later initCore retry.
   */
  private final AtomicBoolean sCoreInitialized = new AtomicBoolean(false);
  /**
   * Records whether the last library setup succeeded; initCoreError, refused processes and
   * DownloadEnv clear it, and the context-only initUCLIb overload refuses to run while it is
   * false.
   */
  private final AtomicBoolean shouldUCLibInit = new AtomicBoolean(false);

  /**
   * Read once when the class loads and later handed to UCCore.updateUCPlayer after the core comes
   * up.
   */
  private static String UC_PLAYER_URL = UCSoSettings.getInstance().UC_PLAYER_URL;
  /**
   * Becomes true on the first switch or success event that finds core type 3, and false again when
   * a switch lands on type 2.
   */
  private       boolean       isUCSDKSupport       = false; //UC内核是否正常使用

  boolean isCoreInited() {
    return sCoreInitialized.get();
  }

  int getCoreCode() {
    return coreCode;
  }

  void setInjectState(int inject) {
    injected = inject;
  }

  /**
   * 初始化UC内核
   */
  boolean initCore(Context context) {
    // Only a still-unset state is changed; any value already given through setInjectState is kept.
    if (injected == -1) {
      //没有注入
      injected = 2;
    }
    return initUCCore(context);
  }

  private boolean initUCCore(Context context) {
    // Android Q 上按开关配置的系统版本不初始化
    if (CommonUtils.isQ() && Build.VERSION.SDK_INT == GlobalConfig.closeUCByRom) {
      TaoLog.e(TAG, "Android Q暂时先通过开关屏蔽");
      return false;
    }
    // The keys are required later as the provided_keys option, so without them setup is not
    // attempted at all.
    if (UCGlobalConfig.getInstance().getParams().ucKeys == null) {
      new AndroidRuntimeException("WVCore: can not init uc core for uc key is null").printStackTrace();
      return false;
    }
    if (context == null) {
      new AndroidRuntimeException("WVCore: can not init uc core for context is null").printStackTrace();

      return false;
    }
    // Only the first caller proceeds; later callers get true even while setup is still running. A
    // false result from initUCLIb leaves the flag set, and only a throw reaching the catch below
    // clears it.
    if (sCoreInitialized.compareAndSet(false, true)) {
      TaoLog.i(TAG, "init uc core");
      boolean is64Bit = WVCoreUtils.is64Bit();
      // On 32-bit x86 the debug URL is recorded but no setup is started, yet the call reports
      // success.
      if (!is64Bit && WVCoreUtils.isArchContains("x86")) {
        UC_CORE_URL = UCSoSettings.getInstance().UC_CORE_URL_DEBUG_X86;
        TaoLog.i(TAG, "x86 arch, need not init uc core");
        return true;
      } else {
        if (EnvUtil.isAppDebug()) {
          UC_CORE_URL = is64Bit ? UCSoSettings.getInstance().UC_CORE_URL_DEBUG_64 : UCSoSettings.getInstance().UC_CORE_URL_DEBUG_32;
          TaoLog.i(TAG, "use 3.0 debug core, " + "use 64bit = [" + is64Bit + "]");
        } else {
          TaoLog.i(TAG, "use 3.0 release core, " + "use 64bit = [" + is64Bit + "]");
          UC_CORE_URL = is64Bit ? UCSoSettings.getInstance().UC_CORE_URL_64 : UCSoSettings.getInstance().UC_CORE_URL_32;
        }
        try {
          boolean isInit = initUCLIb(UCGlobalConfig.getInstance().getParams().ucKeys, context);
          // The result is also stored so the context-only overload of initUCLIb knows a previous
          // setup succeeded.
          shouldUCLibInit.set(isInit);
          return isInit;
        } catch (Throwable e) {
          sCoreInitialized.set(false);
          return false;
        }
      }
    } else {
      TaoLog.d(TAG, "uc core has been initialized");
      return true;
    }
  }

  /**
   * 只有UC库已初始化过时才重新初始化，否则打印调用栈并返回false
   */
  private boolean initUCLIb(Context context) {
    // Only callable after a successful setup; otherwise it logs the three innermost stack frames
    // of the point where it was called and gives up.
    if (!shouldUCLibInit.get()) {
      RuntimeException ex = new RuntimeException("init uclib outer");
      ex.fillInStackTrace();
      TaoLog.e(TAG, ex.getStackTrace()[0].toString() + "\n" + ex.getStackTrace()[1].toString() + "\n" + ex.getStackTrace()[2].toString());
      return false;
    }
    if (context == null) {
      return false;
    }

    // Passes null keys and the application context, so the new setup has no provided_keys.
    return initUCLIb(null, context.getApplicationContext());
  }

  private boolean initUCLIb(final String[] ucCoreResKeys, Context ctx) {
    if (EnvUtil.isAppDebug()) {
      UCCore.setPrintLog(true);
    }

    boolean result = false;
    try {
      // The log_conf array holds two flags, the callback, and "[all]" twice. The callback reads
      // values[1], values[2] and values[5] into the message, values[3] as the level letter,
      // values[4] as the tag and values[6] as an optional Throwable. For example, values[3] "w"
      // with values[4] "uc.Loading" logs a warning and also uploads the message.
      final Object[] logConf = new Object[]{true, false, new ValueCallback<Object[]>() {
        @Override
        public void onReceiveValue(Object[] values) {
          String log = new StringBuffer().append(":").append(values[1]).append(":").append(values[2]).append(":").append(values[5])
              .toString();
          if (values[6] != null) {
            if (values[6] instanceof UCKnownException) {
              UCKnownException ex = (UCKnownException) values[6];
              // The error code of a known SDK exception becomes the visible core status.
              coreCode = ex.errCode();
              // For code 3007 the library "webviewuc" is loaded from the system; if that load
              // throws, coreCode is set to 307 instead.
              if (coreCode == 3007) {
                try {
                  System.loadLibrary("webviewuc");
                } catch (Throwable t) {
                  coreCode = 307;
                }
              }
            }
            // A level letter other than v, d, i, w or e logs nothing, but the upload below still
            // happens.
            if ("v".equals(values[3])) {
              TaoLog.v((String) values[4], log, (Throwable) values[6]);
            } else if ("d".equals(values[3])) {
              TaoLog.d((String) values[4], log, (Throwable) values[6]);
            } else if ("i".equals(values[3])) {
              TaoLog.i((String) values[4], log, (Throwable) values[6]);
            } else if ("w".equals(values[3])) {
              TaoLog.w((String) values[4], log, (Throwable) values[6]);
            } else if ("e".equals(values[3])) {
              TaoLog.e((String) values[4], log, (Throwable) values[6]);
            }
            //如果是加载loading阶段都上报Ha
            if (TextUtils.equals("uc.Loading", (String) values[4])) {
              Map<String, Object> map = new HashMap<>(2);
              map.put("tbNet", "false");
              map.put("msg", log);
              WVHAManager.uploadApmStage("uc loading", map);
            }
          } else {
            if ("v".equals(values[3])) {
              TaoLog.v((String) values[4], log);
            } else if ("d".equals(values[3])) {
              TaoLog.d((String) values[4], log);
            } else if ("i".equals(values[3])) {
              TaoLog.i((String) values[4], log);
            } else if ("w".equals(values[3])) {
              TaoLog.w((String) values[4], log);
            } else if ("e".equals(values[3])) {
              TaoLog.e((String) values[4], log);
            }
            //如果是加载loading阶段都上报Ha
            if (TextUtils.equals("uc.Loading", (String) values[4])) {
              Map<String, Object> map = new HashMap<>(2);
              map.put("tbNet", "false");
              map.put("msg", log);
              WVHAManager.uploadApmStage("uc loading", map);
            }
          }
        }
      }, "[all]", "[all]"};
      // Process names are compared in full as package name plus suffix; these sandbox and GPU
      // processes skip setup and clear shouldUCLibInit, while sCoreInitialized stays set.
      if (TextUtils.equals(CommonUtils.getProcessName(ctx), ctx.getPackageName() + ":sandboxed_privilege_process0")) {
        shouldUCLibInit.set(false);
        return false;//作多进程的隔离沙箱禁止初始化
      }
      if (TextUtils.equals(CommonUtils.getProcessName(ctx), ctx.getPackageName() + ":sandboxed_process0")) {
        shouldUCLibInit.set(false);
        return false;//沙箱进程禁止初始化
      }

      if (TextUtils.equals(CommonUtils.getProcessName(ctx), ctx.getPackageName() + ":gpu_process")) {
        shouldUCLibInit.set(false);
        return false;//gpu进程禁止初始化
      }
      // Must precede initUCUnit, which reads the render and GPU policies this computes.
      setMultiPolicy(ctx);
      result = initUCUnit(ucCoreResKeys, ctx, logConf);
      shouldUCLibInit.set(result);
    } catch (Exception e) {
      // Any Exception while preparing or starting setup reports false.
      shouldUCLibInit.set(false);
    }
    return result;
  }

  private boolean initUCUnit(String[] ucCoreResKeys, Context ctx, Object[] logConf) {
    SetupTask setupTask = null;
    // Only affects the wording of the log lines below.
    boolean debug = TextUtils.equals("true", UCSoSettings.getInstance().UC_DEBUGGABLE);

    // Source priority: an existing bundled 7z archive, then an unpacked library directory, then
    // download. Core type "thick" uses UCCore with thick integration, while "thin" and any other
    // value both use the BusinessWrapper 7z path.
    if (inner7ZSo(ctx)) {
      if (TextUtils.equals("thick", UCSoSettings.getInstance().UC_CORE_TYPE)) {
        TaoLog.i(TAG, "当前内置厚集成、" + (debug ? "" : "不") + "可调试内核");
        setupTask = initUCLibByThick7Z(ctx);
      } else if (TextUtils.equals("thin", UCSoSettings.getInstance().UC_CORE_TYPE)) {
        TaoLog.i(TAG, "当前内置薄集成、" + (debug ? "" : "不") + "可调试内核");
        setupTask = initUCLibBy7Z(ctx);
      } else {
        TaoLog.i(TAG, "当前内置海外薄集成、" + (debug ? "" : "不") + "可调试内核");
        setupTask = initUCLibBy7Z(ctx);
      }
    } else if (outerUnZipSo(ctx)) {
      setupTask = initUCByOuterUnZipSo(ctx);
      TaoLog.i(TAG, "当前内置外部解压内核");
    } else {
      setupTask = initUCLibByDownload(ctx);
      if (TextUtils.equals("thick", UCSoSettings.getInstance().UC_CORE_TYPE)) {
        TaoLog.i(TAG, "当前下载厚集成、" + (debug ? "" : "不") + "可调试内核");
      } else if (TextUtils.equals("thin", UCSoSettings.getInstance().UC_CORE_TYPE)) {
        TaoLog.i(TAG, "当前下载薄集成、" + (debug ? "" : "不") + "可调试内核");
      } else {
        TaoLog.i(TAG, "当前下载海外薄集成、" + (debug ? "" : "不") + "可调试内核");
      }
      TaoLog.i(TAG, "下载内核地址：" + UC_CORE_URL);
    }

    // Null when the thick builder threw, or when BusinessWrapper.setup threw before assigning; a
    // bare context-only task is then started instead.
    if (setupTask == null) {
      // 没有特定的初始化任务时使用默认任务
      setupTask = UCCore.setup("CONTEXT", ctx.getApplicationContext());
    }
    try {
      // Applies shared options to whichever task was chosen, registers the exception, success and
      // switch handlers, makes it the default and starts it. A throw anywhere in the chain,
      // including from getMultiProcessPrivateDataDirectorySuffix, runs initCoreError and reports
      // false. The success handler records the current time so the init duration can be measured
      // later.
      setupTask.setup("webview_multi_process", renderMultiPolicy).setup("gpu_process_mode", gpuMultiPolicy)//设置UC GPU多进程模式
          .setup("webview_multi_process_fallback_timeout", WVConfigManager.getInstance().getCommonConfigData().ucMultiTimeOut).setup(
          "webview_multi_process_enable_service_speedup", WVConfigManager.getInstance()
              .getCommonConfigData().ucMultiServiceSpeedUp).setup("ucm_multi_process_startup_timeout", WVConfigManager.getInstance()
          .getCommonConfigData().ucMultiStartTime).setup("provided_keys", ucCoreResKeys).setup("VIDEO_AC", true).setup("AC", true).setup(
          "core_ver_excludes", WVConfigManager.getInstance().getCommonConfigData().excludeUCVersions)
          .setup("MULTI_CORE_TYPE", true).setup("SYSTEM_WEBVIEW", mUseSystemWebView)
          .setup("WEBVIEW_POLICY", 2).setup("loadPolicy", "SPECIFIED_ONLY")
          .setup("VERIFY_POLICY", 0)
          .setup("delete_core", 0)

          .setup("log_conf", logConf)

          .setup("wait_fallback_sys", 4000).setup("ucPlayer", WVConfigManager.getInstance().getCommonConfigData().useUCPlayer)
          .setup("skip_old_extra_kernel", WVConfigManager.getInstance().getCommonConfigData().ucSkipOldKernel)
          .setup("sdk_international_env", UCGlobalConfig.getInstance().getParams().ucSdkInternationalEnv)
          .setup("startup_policy", WVConfigManager.getInstance().getCommonConfigData().initWebPolicy)//设置启动策略
          .setup("PRIVATE_DATA_DIRECTORY_SUFFIX", getMultiProcessPrivateDataDirectorySuffix()) //多进程目录隔离
          .onEvent("exception", new ExceptionValueCallback()).onEvent("success", new CorePreparedCallback(System.currentTimeMillis()))
          .onEvent("switch", new SwitchValueCallback()).setAsDefault().start();
    } catch (Throwable e) {
      initCoreError();
      return false;
    }
    return true;
  }

  /**
   * Used both for a synchronous failure in initUCUnit and for the asynchronous exception event; it
   * notifies listeners and marks the library as not set up.
   */
  private void initCoreError() {
    if (coreEventCallbacks != null) {
      for (CoreEventCallback listener : coreEventCallbacks) {
        listener.onError();
      }
    }

    shouldUCLibInit.set(false);
  }

  private SetupTask initUCLibByThick7Z(Context context) {
    // Injection is retried on each thick init until it has succeeded once.
    if (injected != 1) {
      TaoLog.i(TAG, "so path compensation injection");
      injected = UCSoInjectManager.getInstance().injectInner(context) ? 1 : 0;
    }

    String core7ZFilePath;
    String processSuffix;
    DecompressCallable decompressCallable;
    SetupTask setupTask = null;
    try {
      Context applicationContext = context.getApplicationContext();
      core7ZFilePath = UCCoreStartup.getInstance().ucCore7ZFilePath(applicationContext);
      processSuffix = getMultiProcessPrivateDataDirectorySuffix();
      decompressCallable = new DecompressCallable(context);
      // The archive path and process suffix are logged at error level so they appear in release
      // logs.
      TaoLog.e(TAG, "initUCLibByThick7Z core7ZFilePath: " + core7ZFilePath + " processSuffix: " + processSuffix);

      // Extraction goes through DecompressCallable, so it runs under the cross-process file lock.
      setupTask = UCCore.setup("CONTEXT", context.getApplicationContext()).setup("ucmZipFile", core7ZFilePath).setup("o_zio_file_type",
          "7z").setup("bo_dec_cl", decompressCallable).setup("THICK_INTEGRATION", true)
          .setup("app_st_o", sForegroundInitUC ? 1 : 2).setup("setup_create_thread", false);

    } catch (Exception e) {
      TaoLog.e(TAG, "UCCore init fail " + e.getMessage());
      return null;
    }
    return setupTask;
  }

  private SetupTask initUCLibBy7Z(Context context) {
    // 当前内核的7z文件路径
    String zipPath = UCCoreStartup.getInstance().ucCore7ZFilePath(context);
    // 上一次保存的内核解压目录
    String oldZipPath = getOld7zDecompressPath(context);
    // The saved directory is passed as bo_old_dex_dp only when it differs from the extract
    // directory for the current archive; if they match, an empty string is sent.
    String coreDecompressDir = getCore7zDecompressDir(context, zipPath);
    if (oldZipPath.equals(coreDecompressDir)) {
      oldZipPath = "";
    }
    SetupTask setupTask = null;
    TaoLog.i(TAG, "UCSDK initUCLibBy7Z zipPath: " + zipPath);
    try {
      // Uses BusinessWrapper rather than UCCore.setup; if this throws, the method returns null and
      // initUCUnit falls back to a default task.
      setupTask = BusinessWrapper.setup("CONTEXT", context.getApplicationContext());

      setupTask.setup("bo_dec_r_p", getBusinessDecompressRootDir(context))// 设置业务 解压的根目录
          .setup("bo_f_u_dec_r_p", true).setup("first_use_sw", WVConfigManager.getInstance().getCommonConfigData()
          .firstUseSystemWebViewOn7zInit)//首次使用系统内核

          .setup("bo_new_ucm_zf", zipPath).setup("bo_new_ucm_z_type", "7z")// 设置业务7z文件的路径以及其类型

          .setup("bo_old_dex_dp", oldZipPath)

          .setup("bo_dex_old_dex_dir", isMainProcess())

          .setup("bo_skip_io_dc", true).setup("bo_prom_sp_v_c_i", new OldCoreVersionCallable()).setup("bo_s_i_uc_core", new OnInitStart())
          .setup("bo_dec_cl", new DecompressCallable(context)).onEvent("be_init_success",

          new ValueCallback<SetupTask>() {
            @Override
            public void onReceiveValue(SetupTask value) {
              // After a successful init, the data directory of the loaded package is saved so the
              // next launch reads it back through getOld7zDecompressPath.
              UCMRunningInfo runningInfo = SetupTask.getTotalLoadedUCM();
              if (runningInfo != null && runningInfo.ucmPackageInfo != null) {
                saveUCCoeDexDirPath(runningInfo.ucmPackageInfo.dataDir);
              }
            }
          });
      // Passes the archive path, which setupUCParam adds as sc_cd_fp only for the host app with
      // valid copy-to-sdcard parameters.
      setupUCParam(zipPath);
    } catch (Exception e) {
      TaoLog.e(TAG, "initUCLibBy7Z fail " + e.getMessage());
    }
    return setupTask;
  }

  private SetupTask initUCByOuterUnZipSo(Context context) {

    // Directory configured on WVCore; outerUnZipSo has already confirmed that it exists.
    String dexFilePath = WVCore.getInstance().getUcLibDir();
    return UCCore.setup("CONTEXT", context.getApplicationContext()).setup("dexFilePath", dexFilePath);
  }

  private SetupTask initUCLibByDownload(Context context) {
    // No archive path exists on this path, so sc_cd_fp is never added.
    setupUCParam(null);
    // The SDK asks DownloadEnv before downloading from UC_CORE_URL and reports progress to
    // DownLoadCallback.
    return UCCore.setup("CONTEXT", context.getApplicationContext()).setup("dlChecker", new DownloadEnv()).setup("ucmUpdUrl",
        UC_CORE_URL).onEvent("updateProgress", new DownLoadCallback());
  }

  /**
   * 多进程模式只在主进程开启
   **/
  private void setMultiPolicy(Context context) {
    // Worked trace: a render policy of "2" in the main process yields 2 if checkIsolateIfOpen is
    // true, else 1. "1" yields 1, and any other string or any non-main process yields 0. The GPU
    // policy needs API 21 or higher and the main process, then maps "1" to 1 and "2" to 2, else 0.
    String webMultiPolicy = String.valueOf(WVConfigManager.getInstance().getCommonConfigData().renderMultiPolicy);
    String gpuPolicy = String.valueOf(WVConfigManager.getInstance().getCommonConfigData().gpuMultiPolicy);
    if (WVConfigManager.getInstance().getCommonConfigData().openUCExperiment) {
      // With experiments enabled, the experiment value for the GPU key overrides the config value,
      // which serves as its default.
      gpuPolicy = WVExperimentManager.getInstance().getStringDataByKey(UCCORE_GPU_MULTI, gpuPolicy);
    }

    boolean isMainRw1 = TextUtils.equals("1", webMultiPolicy);
    boolean isOtherRw1 = TextUtils.equals("2", webMultiPolicy);
    boolean isMainG1 = TextUtils.equals("1", gpuPolicy);
    boolean isOtherG1 = TextUtils.equals("2", gpuPolicy);
    int useRenderProcesses = 0, useGpuProcess = 0;

    boolean mainProcess = isMainProcess();
    if (mainProcess) {
      if (isMainRw1) {
        useRenderProcesses = 1;
      } else if (isOtherRw1) {
        useRenderProcesses = WVCore.getInstance().checkIsolateIfOpen(context) ? 2 : 1;
      }
    }
    renderMultiPolicy = useRenderProcesses;
    if (Build.VERSION.SDK_INT >= 21 && isMainProcess()) {
      if (isMainG1) {
        useGpuProcess = 1;
      } else {
        if (isOtherG1) {
          useGpuProcess = 2;
        }
      }
    }
    gpuMultiPolicy = useGpuProcess;

    TaoLog.e(TAG, "UC多进程模式：webMultiPolicy=[" + renderMultiPolicy + "], gpuMultiPolicy=[" + gpuMultiPolicy + "]");

    // Publishes the chosen modes to WVCore so other code can see what was actually used.
    WVCore.getInstance().setUsedWebMulti(renderMultiPolicy);
    WVCore.getInstance().setUsedGpuMulti(gpuMultiPolicy);
  }

  /**
   * The main process gets "0". Another process gets the part of its name after the package name
   * and separator; for example "com.example.app:web" gives "web". An empty remainder throws, which
   * callers inside try blocks turn into a failed setup.
   */
  private String getMultiProcessPrivateDataDirectorySuffix() {
    if (isMainProcess()) {
      return "0";
    }

    String processName = GlobalConfig.context.getPackageName();
    String subProcessName = CommonUtils.getProcessName(GlobalConfig.context);
    // 取进程名中包名和冒号之后的部分
    String privateDataDirectorySuffix = subProcessName.substring(processName.length() + 1);
    if (privateDataDirectorySuffix != null && !privateDataDirectorySuffix.isEmpty()) {
      return privateDataDirectorySuffix;
    } else {
      throw new RuntimeException(String.format("%s getMultiProcessPrivateDataDirectorySuffix failure!Subprocess name: %s illegal.", TAG,
          CommonUtils.getProcessName(GlobalConfig.context)));
    }
  }

  private String getOld7zDecompressPath(Context context) {
    // Read from persistent storage under the namespace constant; it is written only by
    // saveUCCoeDexDirPath.
    String path = ConfigStorage.getStringVal(WINDVANE_NAMESPACE, UC_CORE_OLD_VERSION_7Z_DEX_PATH);
    TaoLog.i(TAG, "get dex path:[" + path + "]");
    return path;
  }

  private void saveUCCoeDexDirPath(String dexDirPath) {
    TaoLog.i(TAG, "save dex path:[" + dexDirPath + "]");
    ConfigStorage.putStringVal(WINDVANE_NAMESPACE, UC_CORE_OLD_VERSION_7Z_DEX_PATH, dexDirPath);
  }

  private String getCore7zDecompressDir(Context context, String zipPath) {
    return UCCore.getExtractDirPath(context, zipPath);
  }

  private String getBusinessDecompressRootDir(Context context) {
    return UCCore.getExtractRootDirPath(context);
  }

  private boolean checkOldCoreVersion(String oldCoreVersions) {
    if (TextUtils.isEmpty(WVConfigManager.getInstance().getCommonConfigData().initOldCoreVersions) || TextUtils.isEmpty(oldCoreVersions)) {
      return false;
    }
    try {
      String[] defaultOldCoreVers = new String[]{"3.16.1.*", "3.16.2.1"};
      for (String defaultOldCoreVer : defaultOldCoreVers) {
        if (oldCoreVersions.equals(defaultOldCoreVer)) {
          return false;
        }
        if (oldCoreVersions.matches(defaultOldCoreVer)) {
          return false;
        }
      }
      String[] initOldCoreVers = WVConfigManager.getInstance().getCommonConfigData().initOldCoreVersions.split("\\^\\^");
      for (String oldCoreVer : initOldCoreVers) {
        if (oldCoreVersions.equals(oldCoreVer)) {
          return true;
        }
        if (oldCoreVersions.matches(oldCoreVer)) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      TaoLog.e(TAG, "checkOldCoreVersion exception " + e.getMessage());
      return true;
    }
  }

  /**
   * If UC is already usable, the listener is told immediately and is not stored, so it will not
   * receive later switch or error callbacks; a listener already in the list is not added twice.
   */
  public void setCoreEventCallback(CoreEventCallback callback) {
    if (callback == null) {
      return;
    }
    if (isUCSupport()) {
      callback.onUCCorePrepared();
    } else {
      if (coreEventCallbacks == null) {
        coreEventCallbacks = new CopyOnWriteArrayList<CoreEventCallback>();
      }
      if (!coreEventCallbacks.contains(callback)) {
        coreEventCallbacks.add(callback);
      }
    }
  }

  public void unRegisterCoreEventCallback(CoreEventCallback callback) {
    if (callback == null) {
      return;
    }
    if (coreEventCallbacks != null) {
      coreEventCallbacks.remove(callback);
    }
  }

  /**
   * Experiment key read by setMultiPolicy for the GPU policy override.
   */
  private static String UCCORE_GPU_MULTI = "ucGpuMulti";

  /**
   * Gates both the core download and the UC player update. Wifi or ethernet is always allowed, and
   * 4G only when open4GDownload is set. A refusal clears both setup flags so a later initCore can
   * start over.
   */
  private final class DownloadEnv implements Callable<Boolean> {
    @Override
    public Boolean call() throws Exception {
      String networkType = getCurrentNetworkType(GlobalConfig.context);
      boolean is4G = UCGlobalConfig.getInstance().getParams().open4GDownload && TextUtils.equals(_4G, networkType);
      boolean isWifi = TextUtils.equals(WIFI, networkType);
      boolean canDownload = is4G || isWifi;
      if (!canDownload) {
        sCoreInitialized.set(false);
        shouldUCLibInit.set(false);
        TaoLog.e("UCCore", "current env cannot download u4 core");
      } else {
        TaoLog.i("UCCore", "start download u4 core," + "is4G=[" + is4G + "]");
      }
      return canDownload;
    }
  }

  /**
   * Logs on every call, and it is called repeatedly during setup.
   */
  private boolean isMainProcess() {
    boolean isMainProcess = CommonUtils.isMainProcess(GlobalConfig.context);
    TaoLog.i(TAG, "是否在主进程:" + isMainProcess);
    return isMainProcess;
  }

  /**
   * Returns "WIFI" for wifi or ethernet, "2g", "3g" or "4g" for known mobile subtypes, an empty
   * string for any other type or subtype, and "null" when there is no active network. For example,
   * HSDPA gives "3g", which DownloadEnv refuses.
   */
  private String getCurrentNetworkType(Context context) {
    String type = "";
    //第一步:获取系统服务
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    //第二步:获取代表当前网络状态实例类，包含网络的连接状态、网络状态等等
    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null) {
      if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
        type = WIFI;
        return type;
      } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        int skType = info.getSubtype();
        if (skType == TelephonyManager.NETWORK_TYPE_CDMA || skType == TelephonyManager.NETWORK_TYPE_GPRS || skType ==
            TelephonyManager.NETWORK_TYPE_EDGE) {
          type = _2G;
        } else if (skType == TelephonyManager.NETWORK_TYPE_UMTS || skType == TelephonyManager.NETWORK_TYPE_HSDPA || skType ==
            TelephonyManager.NETWORK_TYPE_EVDO_A || skType == TelephonyManager.NETWORK_TYPE_EVDO_0 || skType ==
            TelephonyManager.NETWORK_TYPE_EVDO_B) {
          type = _3G;
        } else if (skType == TelephonyManager.NETWORK_TYPE_LTE) {
          type = _4G;
        }
      }
    } else {
      type = "null";
    }
    return type;
  }

  /**
   * Carries the time the setup chain was built so onUCMCoreSwitched can report how long init took.
   */
  private class CorePreparedCallback implements ValueCallback<SetupTask> {

    long startTime = 0;

    CorePreparedCallback(long startTime) {
      this.startTime = startTime;
    }

    @Override
    public void onReceiveValue(SetupTask value) {
      // Without a global context the success event is ignored, so listeners are not told about it
      // on this path.
      if (GlobalConfig.context == null) {
        return;
      }
      onUCMCoreSwitched(GlobalConfig.context, startTime);
    }
  }

  private final class OldCoreVersionCallable implements UCCore.Callable<Boolean, String> {

    @Override
    public Boolean call(String value) {
      TaoLog.i(TAG, "version callable value:" + value);
      // The SDK receives true only for versions that match the configured list and none of the
      // built-in exclusions.
      return checkOldCoreVersion(value);
    }
  }

  /**
   * Serializes 7z extraction across processes with a lock file in the cache directory; the lock is
   * released in finally even when extraction throws, and the exception is rethrown to the SDK
   * after logging.
   */
  private final class DecompressCallable implements UCCore.Callable<Boolean, Bundle> {
    private Context mContext;

    public DecompressCallable(Context context) {
      // Holds the application context, so the callable keeps no reference to the caller's context.
      mContext = context.getApplicationContext();
    }

    @Override
    public Boolean call(Bundle options) throws Exception {
      TaoLog.d(TAG, "decompress parameters:" + options);
      ProcessLockUtil lockUtil = new ProcessLockUtil(mContext.getCacheDir() + "/.taobaoDec7zSo.lock");
      try {
        lockUtil.lock();
        long start = System.currentTimeMillis();
        if (isMainProcess()) {
          TaoLog.d(TAG, "init on main process, mark uc not init!");
        }
        // The SDK supplies these four keys in the bundle, and they are passed unchanged to
        // extractWebCoreLibraryIfNeeded.
        String decDirPath = options.getString("decDirPath");
        String zipFilePath = options.getString("zipFilePath");
        String zipFileType = options.getString("zipFileType");
        boolean deleteAfterExtract = options.getBoolean("deleteAfterExtract");
        boolean result = UCCore.extractWebCoreLibraryIfNeeded(mContext, zipFilePath, zipFileType, decDirPath, deleteAfterExtract);
        TaoLog.d(TAG, "taobaoDec7zSo elapse " + (System.currentTimeMillis() - start));
        return result;
      } catch (Exception e) {
        TaoLog.e(TAG, "catch exception ", e);
        throw e;
      } finally {
        lockUtil.unlock();
      }
    }
  }

  /**
   * Skips a null bundle and the "bit_by_old_dex_dir" init type; otherwise it sets global
   * multi-process options.
   */
  private class OnInitStart implements ValueCallback<Bundle> {

    @Override
    public void onReceiveValue(Bundle value) {

      TaoLog.i(TAG, "on init start:[" + value + "]");
      if (value == null || "bit_by_old_dex_dir".equals(value.getString("bo_init_type"))) {
        return;

      }
      // Uses the raw configured render policy for the main process rather than the value
      // setMultiPolicy computed; other processes get 0.
      UCCore.setGlobalOption("webview_multi_process", isMainProcess() ? WVConfigManager.getInstance().getCommonConfigData()
          .renderMultiPolicy : 0);
      UCCore.setGlobalOption("webview_multi_process_fallback_timeout", WVConfigManager.getInstance().getCommonConfigData().ucMultiTimeOut);
      UCCore.setGlobalOption("webview_multi_process_enable_service_speedup", WVConfigManager.getInstance().getCommonConfigData()
          .ucMultiServiceSpeedUp);
    }
  }

  private class ExceptionValueCallback implements ValueCallback<SetupTask> {

    @Override
    public void onReceiveValue(SetupTask value) {
      // initCoreError always runs first; the SDK exception, when present, is printed to a string,
      // reported to the download callback's initError and logged, and any throw inside is
      // swallowed.
      try {
        initCoreError();
        if (value.getException() != null) {
          StringWriter strWriter = new StringWriter();
          PrintWriter printWriter = new PrintWriter(strWriter);
          value.getException().printStackTrace(printWriter);
          if (WVCore.getInstance().getCoreDownLoadBack() != null) {
            WVCore.getInstance().getCoreDownLoadBack().initError();
          }
          TaoLog.e(TAG, "UC ExceptionValueCallback : " + strWriter.toString());
        }
      } catch (Throwable e) {
        TaoLog.e(TAG, "UC ExceptionValueCallback Throwable : " + e.getMessage());
      }
    }
  }

  private class SwitchValueCallback implements ValueCallback<SetupTask> {

    @Override
    public void onReceiveValue(SetupTask value) {
      // Runs off the SDK callback thread. Listeners first get onCoreSwitch and event 3017 is
      // posted; the UC-prepared notifications follow only on a transition to core type 3.
      WVThreadPool.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          if (coreEventCallbacks != null) {
            for (CoreEventCallback listener : coreEventCallbacks) {
              listener.onCoreSwitch();
            }
          }
          WVEventService.getInstance().onEvent(3017);
          // 内核类型 3:UC内核, 2:系统内核
          if (!isUCSDKSupport && WebView.getCoreType() == 3) {
            WVEventService.getInstance().onEvent(3016);
            TaoLog.i(TAG, "UCSDK onUCMCoreSwitched: " + WebView.getCoreType());
            if (coreEventCallbacks != null) {//切换U4
              for (CoreEventCallback listener : coreEventCallbacks) {
                listener.onUCCorePrepared();
              }
            }
            isUCSDKSupport = true;
            WVEventService.getInstance().onEvent(3016);

          } else if (WebView.getCoreType() == 2) {  //切换系统
            isUCSDKSupport = false;
          }
        }
      });
    }
  }

  /**
   * Acts only on the first success while the core type is 3. It sets coreCode to 0, notifies
   * listeners, sets up HA, commits the elapsed time since startTime and posts event 3016. The
   * player update uses DownloadEnv, so a refused network there also clears both setup flags.
   */
  private void onUCMCoreSwitched(Context context, long startTime) {
    TaoLog.i(TAG, "UCSDK init onUCMCoreSwitched: " + WebView.getCoreType());
    if (isUCSDKSupport || WebView.getCoreType() != 3) {
      return;
    }
    TaoLog.i(TAG, "CorePreparedCallback   isUCSDKSupport = true");
    isUCSDKSupport = true;
    coreCode = 0;
    if (coreEventCallbacks != null) {
      for (CoreEventCallback listener : coreEventCallbacks) {
        listener.onUCCorePrepared();
      }
    }
    UCHAManager manager = new UCHAManager();
    manager.initHAParam(UCGlobalConfig.getInstance().getParams().ucHASettings, UCGlobalConfig.getInstance().getParams().configRates);
    if (WVMonitorService.getWvMonitorInterface() != null) {
      WVMonitorService.getWvMonitorInterface().commitCoreInitTime(System.currentTimeMillis() - startTime, String.valueOf(WVConfigManager
          .getInstance().getCommonConfigData().initUCCorePolicy));
    }
    WVEventService.getInstance().onEvent(3016);
    try {
      UCCore.updateUCPlayer(GlobalConfig.context, UC_PLAYER_URL, new DownloadEnv());
    } catch (Exception e) {
      TaoLog.e(TAG, "UCCore update UCPlayer failed:" + e.getMessage());
    }
  }

  private final class DownLoadCallback implements ValueCallback<SetupTask> {

    @Override
    public void onReceiveValue(SetupTask value) {
      // The SDK's percent is forwarded to the download callback on WVCore when one is set.
      int progress = value.getPercent();
      if (WVCore.getInstance().getCoreDownLoadBack() != null) {
        WVCore.getInstance().getCoreDownLoadBack().progress(progress);
      }
      TaoLog.i("UCCore", "download progress:[" + progress + "]%");
    }
  }

  /**
   * 检测UC是否可用
   *
   * @return true/false
   */
  boolean isUCSupport() {
    // Both the flag and the live core type are checked, so a later fall back to another core type
    // makes this false even before the flag changes.
    return isUCSDKSupport && WebView.getCoreType() == 3;
  }

  void checkSW() {
    if (isSWInit) {
      return;
    }
    // A null controller still marks the step done; only a throw leaves it unset so the next call
    // retries.
    try {
      TaoLog.d(TAG, "start to set ServiceWorker client");
      ServiceWorkerController instance = ServiceWorkerController.getInstance();
      if (instance != null) {
        instance.setServiceWorkerClient(new WVUCServiceWorkerClient());
      }
      isSWInit = true;
    } catch (Throwable throwable) {
      isSWInit = false;
      TaoLog.w(TAG, "failed to set ServiceWorker client");
    }
  }

  boolean innerSo(Context ctx) {
    if (ctx == null) {
      return false;
    }

    // True when either a bundled 7z archive or an unpacked library directory exists, matching the
    // first two sources initUCUnit prefers.
    return inner7ZSo(ctx) || outerUnZipSo(ctx);
  }

  boolean inner7ZSo(Context ctx) {
    String filePath = UCCoreStartup.getInstance().ucCore7ZFilePath(ctx);
    File file = new File(filePath);
    return file.exists();
  }

  boolean outerUnZipSo(Context ctx) {
    // An empty configured directory counts as absent.
    if (ctx == null || TextUtils.isEmpty(WVCore.getInstance().getUcLibDir())) {
      return false;
    }
    File file = new File(WVCore.getInstance().getUcLibDir());
    return file.exists();
  }

  private void setupUCParam(String cdFilePath) {
    // 只有淘宝主app或者其他被更新过少包实验的app需要读取参数
    final UCParamData ucParam = WVConfigManager.getInstance().getCommonConfigData().ucParam;
    // Requires share-core to be enabled, either through config with a non-null ucParam or through
    // the global share-core flag, and the app must be the host app or one marked as needing the
    // share-core load.
    if (((WVCommonConfig.commonConfig.enableUcShareCore && ucParam != null) || GlobalConfig.getInstance().isShareCore())
        && (UCParamData.hostApp() || UCParamData.needLoadNeedShareCoreApp())) {
      try {
        JSONObject jsonObject = new JSONObject();
        // For the host app with no load policy, a connection that is not inexpensive fills the
        // policy and the wait value on the shared ucParam object itself, so later reads see them
        // too.
        if ((UCParamData.hostApp()) && TextUtils.isEmpty(ucParam.scLoadPolicyCd)) {
          if (!NetWork.isConnectionInexpensive()) {
            ucParam.scLoadPolicyCd = "sc_lshco";
            ucParam.scWaitMilts = "1";
          }
        }
        if (!TextUtils.isEmpty(ucParam.scWaitMilts)) {
          jsonObject.put("sc_ustwm", ucParam.scWaitMilts);
        }

        // only for host app
        if (UCParamData.hostApp() && ucParam.validShareCoreToSdcardParams()) {
          jsonObject.put("sc_ta_fp", ucParam.sdCopyPathCd);
          jsonObject.put("sc_cpy", ucParam.scCopyToSdcardCd);
          jsonObject.put("sc_hucmv", ucParam.hostUcmVersionsCd);
          jsonObject.put("sc_udst", ucParam.scStillUpd);
          if (!TextUtils.isEmpty(cdFilePath)) {
            jsonObject.put("sc_cd_fp", cdFilePath);
          }
        }

        // only for sub app
        if (ucParam.validShareCoreFromSdcardParams()) {
          jsonObject.put("sc_ta_fp", ucParam.sdCopyPathCd);
          jsonObject.put("sc_taucmv", ucParam.thirtyUcmVersionsCd);
          jsonObject.put("sc_ldpl", ucParam.scLoadPolicyCd);
          jsonObject.put("sc_pkgl", ucParam.scPkgNames);
        }

        // For example, with only a wait value of "1", the command is "JSON_CMD" followed by
        // {"sc_ustwm":"1"}.
        String ucParamJsonCmd = "JSON_CMD" + jsonObject.toString(); // 拼接起来
        TaoLog.d(TAG, ucParamJsonCmd);
        UCCore.setParam(ucParamJsonCmd); // 设置各个app的uc参数
      } catch (Throwable e) {
        TaoLog.w(TAG, "failed to setup uc param", e);
      }
    } else {
      TaoLog.w(TAG, "not taobao, or shared core disabled by config, or uc param is empty.");
    }
  }
}
