package android.taobao.windvane.extra.core;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Facts about the CPU the process runs on.
 */
public class WVCoreUtils {

    /**
     * True when the process runs 64-bit. The VM's os.arch tells it ("aarch64", "x86_64", "amd64"
     * hold "64"); when os.arch is unknown, a device that lists 64-bit ABIs counts as 64-bit.
     */
    public static boolean is64Bit() {
        String arch = System.getProperty("os.arch");
        if (!TextUtils.isEmpty(arch)) {
            return arch.contains("64");
        }
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * True when any ABI the device supports, or the VM's os.arch, contains the text (ignoring case).
     */
    public static boolean isArchContains(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String wanted = text.toLowerCase(Locale.ROOT);
        if (Build.SUPPORTED_ABIS != null) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi != null && abi.toLowerCase(Locale.ROOT).contains(wanted)) {
                    return true;
                }
            }
        }
        String arch = System.getProperty("os.arch");
        return arch != null && arch.toLowerCase(Locale.ROOT).contains(wanted);
    }
}
