/*
 * Folds each "windvane_common" update into the shared commonConfig object. ConfigJson.setConfig
 * calls apply and then saves the merged JSON, and init() replays the saved JSON through the same
 * apply on the next start. Fields whose key is absent keep their current value, and the nested
 * "ucParam" object is merged the same way.
 */
package android.taobao.windvane.config;

import org.json.JSONObject;

/**
 * Handler of the "windvane_common" config. Applies the keys an update holds to commonConfig and
 * saves them, so init() restores them on the next start.
 */
public class WVCommonConfig extends ConfigJson {

    /**
     * Mutated in place and never replaced here, so a reference from
     * WVConfigManager.getCommonConfigData sees every later update.
     */
    public static WVCommonConfigData commonConfig = new WVCommonConfigData();

    private static volatile WVCommonConfig instance;

    private WVCommonConfig() {
        // Storage key inside the "WindVane" namespace.
        super("windvane_common");
    }

    public static WVCommonConfig getInstance() {
        if (instance == null) {
            synchronized (WVCommonConfig.class) {
                if (instance == null) {
                    instance = new WVCommonConfig();
                }
            }
        }
        return instance;
    }

    @Override
    void apply(JSONObject json) {
        WVCommonConfigData data = commonConfig;
        // Each current value is the fallback. For example, the update {"ucMultiTimeOut":5000}
        // changes only ucMultiTimeOut, and every other field stays as it was.
        data.openExperiment = json.optBoolean("openExperiment", data.openExperiment);
        data.openUCExperiment = json.optBoolean("openUCExperiment", data.openUCExperiment);
        data.enableUcShareCore = json.optBoolean("enableUcShareCore", data.enableUcShareCore);
        data.renderMultiPolicy = json.optInt("renderMultiPolicy", data.renderMultiPolicy);
        data.gpuMultiPolicy = json.optInt("gpuMultiPolicy", data.gpuMultiPolicy);
        data.ucMultiTimeOut = json.optInt("ucMultiTimeOut", data.ucMultiTimeOut);
        data.ucMultiServiceSpeedUp = json.optBoolean("ucMultiServiceSpeedUp", data.ucMultiServiceSpeedUp);
        data.ucMultiStartTime = json.optInt("ucMultiStartTime", data.ucMultiStartTime);
        // The optString helper also keeps the current value when the key holds JSON null.
        data.excludeUCVersions = optString(json, "excludeUCVersions", data.excludeUCVersions);
        data.useUCPlayer = json.optBoolean("useUCPlayer", data.useUCPlayer);
        data.ucSkipOldKernel = json.optBoolean("ucSkipOldKernel", data.ucSkipOldKernel);
        data.initWebPolicy = json.optInt("initWebPolicy", data.initWebPolicy);
        data.firstUseSystemWebViewOn7zInit = json.optBoolean("firstUseSystemWebViewOn7zInit",
                data.firstUseSystemWebViewOn7zInit);
        data.initUCCorePolicy = json.optInt("initUCCorePolicy", data.initUCCorePolicy);
        data.initOldCoreVersions = optString(json, "initOldCoreVersions", data.initOldCoreVersions);

        // "ucParam" may come as a JSON object or as a string holding one (Orange sends strings).
        JSONObject uc = asObject(json.opt("ucParam"));
        // A missing ucParam, or one that isn't an object or a string starting with "{", leaves
        // data.ucParam untouched.
        if (uc != null) {
            // Reusing the existing object keeps ucParam fields the update omits; a fresh one is
            // built only when ucParam was set to null.
            UCParamData param = data.ucParam != null ? data.ucParam : new UCParamData();
            param.scLoadPolicyCd = optString(uc, "scLoadPolicyCd", param.scLoadPolicyCd);
            param.scWaitMilts = optString(uc, "scWaitMilts", param.scWaitMilts);
            param.sdCopyPathCd = optString(uc, "sdCopyPathCd", param.sdCopyPathCd);
            param.scCopyToSdcardCd = optString(uc, "scCopyToSdcardCd", param.scCopyToSdcardCd);
            param.hostUcmVersionsCd = optString(uc, "hostUcmVersionsCd", param.hostUcmVersionsCd);
            param.scStillUpd = optString(uc, "scStillUpd", param.scStillUpd);
            param.thirtyUcmVersionsCd = optString(uc, "thirtyUcmVersionsCd", param.thirtyUcmVersionsCd);
            param.scPkgNames = optString(uc, "scPkgNames", param.scPkgNames);
            data.ucParam = param;
        }
    }
}
