// Replacement for the UC core settings holder: the download addresses and build flags of the UC core.
// Plain fields with chained setters; nothing is fetched from the addresses.
package com.taobao.uc;

/**
 * Process-wide UC core settings. All addresses start empty; a null passed to a setter leaves the
 * field as it is.
 */
public class UCSoSettings {

    private static volatile UCSoSettings instance;

    /** Address of the UC video player. */
    public String UC_PLAYER_URL = "";
    /** Debug core address for 32-bit x86. */
    public String UC_CORE_URL_DEBUG_X86 = "";
    /** Debug core address for 64-bit ARM. */
    public String UC_CORE_URL_DEBUG_64 = "";
    /** Debug core address for 32-bit ARM. */
    public String UC_CORE_URL_DEBUG_32 = "";
    /** Release core address for 64-bit ARM. */
    public String UC_CORE_URL_64 = "";
    /** Release core address for 32-bit ARM. */
    public String UC_CORE_URL_32 = "";
    /** "true" when the core is a debuggable build. */
    public String UC_DEBUGGABLE = "false";
    /** Integration type: "thick", "thin" or another value for the overseas thin core. */
    public String UC_CORE_TYPE = "thin";

    private UCSoSettings() {
    }

    public static UCSoSettings getInstance() {
        if (instance == null) {
            synchronized (UCSoSettings.class) {
                if (instance == null) {
                    instance = new UCSoSettings();
                }
            }
        }
        return instance;
    }

    /** Sets {@link #UC_CORE_URL_DEBUG_32} unless the url is null. */
    public UCSoSettings setUCCoreDebug32(String url) {
        if (url != null) {
            UC_CORE_URL_DEBUG_32 = url;
        }
        return this;
    }

    /** Sets {@link #UC_CORE_URL_DEBUG_64} unless the url is null. */
    public UCSoSettings setUCCoreDebug64(String url) {
        if (url != null) {
            UC_CORE_URL_DEBUG_64 = url;
        }
        return this;
    }

    /** Sets {@link #UC_CORE_URL_32} unless the url is null. */
    public UCSoSettings setUCCoreRelease32(String url) {
        if (url != null) {
            UC_CORE_URL_32 = url;
        }
        return this;
    }

    /** Sets {@link #UC_CORE_URL_64} unless the url is null. */
    public UCSoSettings setUCCoreRelease64(String url) {
        if (url != null) {
            UC_CORE_URL_64 = url;
        }
        return this;
    }

    /** Sets {@link #UC_PLAYER_URL} unless the url is null. */
    public UCSoSettings setUCPlayerUrl(String url) {
        if (url != null) {
            UC_PLAYER_URL = url;
        }
        return this;
    }
}
