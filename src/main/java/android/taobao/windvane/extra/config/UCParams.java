/*
 * A plain mutable bag of settings for the UC web core: keys, core and video download URLs for each
 * build type, a local 7z path, render and GPU policies, environment and download flags, and HA
 * settings. toString prints every field for logging.
 */
package android.taobao.windvane.extra.config;

import android.app.Application;
import android.taobao.windvane.ha.UCHASettings;

import java.util.Arrays;

public class UCParams {

    /**
     * Nothing here is validated. Only the two policies get a non-zero default (-1); every other
     * field stays null or false until a caller assigns it.
     */
    public Application application;

    // UC内核秘钥
    public String[] ucKeys;

    // 32位Release内核
    public String uccoreRelease32Url;

    // 64位Release内核
    public String uccoreRelease64Url;

    // 32位Debug内核
    public String uccoreDebug32Url;

    // 64位Debug内核
    public String uccoreDebug64Url;

    // 视频内核的下载URL地址
    public String ucPlayerUrl;

    // UC内核7z文件路径
    public String ucOuter7ZFilePath;
    // 渲染策略，默认-1
    public int renderMultiPolicy = -1;
    // GPU策略，默认-1
    public int gpuMultiPolicy = -1;

    // UC 海外环境，默认国内环境
    public boolean ucSdkInternationalEnv;
    // 是否允许4G环境下自动下载内核，默认false
    public boolean open4GDownload;
    // UC HA 配置
    public UCHASettings ucHASettings;
    //独立内核WebView的配置
    public UCHASettings.ConfigRate configRates;

    @Override
    public String toString() {
        // Arrays.toString prints the key strings rather than the array's identity, and prints
        // "null" when ucKeys is null.
        return "UCParams{" +
                "application=" + application +
                ", ucKeys=" + Arrays.toString(ucKeys) +
                ", uccoreRelease32Url='" + uccoreRelease32Url + '\'' +
                ", uccoreRelease64Url='" + uccoreRelease64Url + '\'' +
                ", uccoreDebug32Url='" + uccoreDebug32Url + '\'' +
                ", uccoreDebug64Url='" + uccoreDebug64Url + '\'' +
                ", ucPlayerUrl='" + ucPlayerUrl + '\'' +
                ", ucOuter7ZFilePath='" + ucOuter7ZFilePath + '\'' +
                ", renderMultiPolicy=" + renderMultiPolicy +
                ", gpuMultiPolicy=" + gpuMultiPolicy +
                ", ucSdkInternationalEnv=" + ucSdkInternationalEnv +
                ", open4GDownload=" + open4GDownload +
                ", ucHASettings=" + ucHASettings +
                ", configRates=" + configRates +
                '}';
    }
}
