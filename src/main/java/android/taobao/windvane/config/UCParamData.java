package android.taobao.windvane.config;

import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

/**
 * The shared UC core parameters from the common config ("ucParam"). WVCoreInner sends them to the
 * UC core: the host app copies its core to the sd card for others, other apps load it from there.
 * Every field defaults to "".
 */
public class UCParamData {

    /** Load policy of the shared core (sc_ldpl). */
    public String scLoadPolicyCd = "";

    /** Wait time, in milliseconds, for the shared core (sc_ustwm). */
    public String scWaitMilts = "";

    /** Path on the sd card the shared core is copied to and loaded from (sc_ta_fp). */
    public String sdCopyPathCd = "";

    /** Whether the host copies its core to the sd card (sc_cpy). */
    public String scCopyToSdcardCd = "";

    /** Core versions of the host app that may be copied (sc_hucmv). */
    public String hostUcmVersionsCd = "";

    /** Whether the copy on the sd card is still updated (sc_udst). */
    public String scStillUpd = "";

    /** Core versions another app accepts from the sd card (sc_taucmv). */
    public String thirtyUcmVersionsCd = "";

    /** Packages whose shared core may be loaded (sc_pkgl). */
    public String scPkgNames = "";

    /**
     * True when this app hosts its own core for others, i.e. it is not marked to load a shared one.
     */
    public static boolean hostApp() {
        return !GlobalConfig.getInstance().isShareCore();
    }

    /**
     * True when the app is marked (WVAppParams.shareCore) to load the shared core.
     */
    public static boolean needLoadNeedShareCoreApp() {
        return GlobalConfig.getInstance().isShareCore();
    }

    /**
     * The host's copy-to-sd-card params are usable only when all of them are given.
     */
    public boolean validShareCoreToSdcardParams() {
        boolean valid = !TextUtils.isEmpty(sdCopyPathCd) && !TextUtils.isEmpty(scCopyToSdcardCd)
                && !TextUtils.isEmpty(hostUcmVersionsCd) && !TextUtils.isEmpty(scStillUpd);
        TaoLog.d("UCParamData", "share core to sdcard params valid: " + valid);
        return valid;
    }

    /**
     * The load-from-sd-card params are usable only when all of them are given.
     */
    public boolean validShareCoreFromSdcardParams() {
        boolean valid = !TextUtils.isEmpty(sdCopyPathCd) && !TextUtils.isEmpty(thirtyUcmVersionsCd)
                && !TextUtils.isEmpty(scLoadPolicyCd) && !TextUtils.isEmpty(scPkgNames);
        TaoLog.d("UCParamData", "share core from sdcard params valid: " + valid);
        return valid;
    }
}
