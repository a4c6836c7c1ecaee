package android.taobao.windvane.config;

/**
 * The app's identity and switches handed to WindVaneSDK.InitTaskBuilder.init; fields are set
 * directly.
 */
public class WVAppParams {

    public String appKey;

    public String ttid;

    public String appTag;

    public String appVersion;

    public String appSecret;

    /** Whether the app loads a shared UC core. */
    public boolean shareCore;

    /** Whether the UC core may be downloaded on Wi-Fi only. */
    public boolean coreUnderWifiOnly = true;

    /** Whether pages may load local files. */
    public boolean localFileSupport;
}
