package android.taobao.windvane.extra.uc;

import android.content.Context;

import java.io.File;

/**
 * Where the UC core's files live in the app's files dir.
 */
public class UCCoreStartup {

    private static final String UC_SDK_DIR = "windvane" + File.separator + "ucsdk";

    private static volatile UCCoreStartup instance;

    public static UCCoreStartup getInstance() {
        if (instance == null) {
            synchronized (UCCoreStartup.class) {
                if (instance == null) {
                    instance = new UCCoreStartup();
                }
            }
        }
        return instance;
    }

    /**
     * The folder holding the UC core's native libraries: files/windvane/ucsdk/so. "" for a null
     * context.
     */
    public String ucCoreSoDirPath(Context context) {
        if (context == null) {
            return "";
        }
        return new File(context.getFilesDir(), UC_SDK_DIR + File.separator + "so").getAbsolutePath();
    }

    /**
     * The bundled 7z UC core: files/windvane/ucsdk/libkernelu4_7z_uc.so. "" for a null context.
     */
    public String ucCore7ZFilePath(Context context) {
        if (context == null) {
            return "";
        }
        return new File(context.getFilesDir(), UC_SDK_DIR + File.separator + "libkernelu4_7z_uc.so").getAbsolutePath();
    }
}
