package android.taobao.windvane.config;

/**
 * The common WindVane switches ("windvane_common" config). Each field is set from the JSON key of
 * the same name.
 */
public class WVCommonConfigData {

    /** Whether WVExperimentManager loads, saves and serves experiment data. */
    public boolean openExperiment = true;

    /** Whether the UC gpu process mode may come from the experiment data. */
    public boolean openUCExperiment = false;

    /** Whether the shared UC core params (ucParam) are sent to the core. */
    public boolean enableUcShareCore = false;

    /** Render process mode: 0 single process, 1 render process, 2 isolated render process. */
    public int renderMultiPolicy = 0;

    /** Gpu process mode: 0 none, 1 or 2 a gpu process. */
    public int gpuMultiPolicy = 0;

    /** Milliseconds before multi-process rendering falls back to a single process. */
    public int ucMultiTimeOut = 3000;

    /** Whether the render process service is started ahead of use. */
    public boolean ucMultiServiceSpeedUp = false;

    /** Milliseconds allowed for the multi-process startup. */
    public int ucMultiStartTime = 3000;

    /** UC core versions not to use. */
    public String excludeUCVersions = "";

    /** Whether the UC video player is used. */
    public boolean useUCPlayer = false;

    /** Whether old extracted cores are skipped. */
    public boolean ucSkipOldKernel = true;

    /** The UC core startup policy. */
    public int initWebPolicy = 0;

    /** Whether the system WebView serves the first start of a 7z core. */
    public boolean firstUseSystemWebViewOn7zInit = false;

    /** The init policy, reported with the core init time. */
    public int initUCCorePolicy = 0;

    /** Old core versions ("^^" separated, regular expressions allowed) that may still be used. */
    public String initOldCoreVersions = "";

    /** The shared UC core params; never null unless set so. */
    public UCParamData ucParam = new UCParamData();
}
