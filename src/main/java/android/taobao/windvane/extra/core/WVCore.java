package android.taobao.windvane.extra.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.taobao.windvane.basic.IWVCore;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.CoreEventCallback;

import com.uc.webview.export.WebView;

/**
 * Public face of the UC core setup; the work is done by WVCoreInner. Registered in WVImplManager
 * under IWVCore.KEY by WindVaneSDK.
 */
public class WVCore implements IWVCore {

    private static final String TAG = "WVCore";

    private static volatile WVCore instance;

    private volatile String ucLibDir;
    private volatile CoreDownLoadBack coreDownLoadBack;
    private volatile int usedWebMulti = 0;
    private volatile int usedGpuMulti = 0;

    /**
     * Told about the UC core download.
     */
    public interface CoreDownLoadBack {

        /** The setup failed with an exception. */
        void initError();

        /** The download reached this percentage. */
        void progress(int progress);
    }

    public static WVCore getInstance() {
        if (instance == null) {
            synchronized (WVCore.class) {
                if (instance == null) {
                    instance = new WVCore();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the UC core setup with GlobalConfig.context. True when the setup started (or had
     * started before); readiness is reported later through the core event callbacks.
     */
    public boolean initUCCore() {
        return WVCoreInner.getInstance().initCore(GlobalConfig.context);
    }

    /**
     * Adds a listener of core events. When the UC core is already usable it only hears
     * onUCCorePrepared, at once.
     */
    public void setCoreEventCallback(CoreEventCallback callback) {
        WVCoreInner.getInstance().setCoreEventCallback(callback);
    }

    /** The folder of an already extracted UC core, or null. */
    public String getUcLibDir() {
        return ucLibDir;
    }

    public void setUcLibDir(String ucLibDir) {
        this.ucLibDir = ucLibDir;
    }

    public CoreDownLoadBack getCoreDownLoadBack() {
        return coreDownLoadBack;
    }

    public void setCoreDownLoadBack(CoreDownLoadBack coreDownLoadBack) {
        this.coreDownLoadBack = coreDownLoadBack;
    }

    /**
     * True when the app declares a service that runs in an isolated process, which the UC render
     * process needs to be sandboxed (render policy 2). False for a null context or when the
     * package cannot be read.
     */
    public boolean checkIsolateIfOpen(Context context) {
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info == null || info.services == null) {
                return false;
            }
            for (ServiceInfo service : info.services) {
                if (service != null && (service.flags & ServiceInfo.FLAG_ISOLATED_PROCESS) != 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            TaoLog.w(TAG, "cannot read the app's services", e);
        }
        return false;
    }

    /** The render process mode the setup chose. */
    public void setUsedWebMulti(int usedWebMulti) {
        this.usedWebMulti = usedWebMulti;
    }

    /** The gpu process mode the setup chose. */
    public void setUsedGpuMulti(int usedGpuMulti) {
        this.usedGpuMulti = usedGpuMulti;
    }

    /**
     * True when the UC core serves WebViews.
     */
    @Override
    public boolean checkCoreInit() {
        return WVCoreInner.getInstance().isUCSupport();
    }

    /**
     * Sets WindVane's service worker client into the UC core once.
     */
    @Override
    public void checkSW() {
        WVCoreInner.getInstance().checkSW();
    }

    /**
     * Logs the core type in use (3 UC, 2 system) with the chosen process modes.
     */
    @Override
    public void commitCoreTypeMonitor() {
        int coreType;
        try {
            coreType = WebView.getCoreType();
        } catch (Throwable t) {
            TaoLog.w(TAG, "cannot read the core type", t);
            return;
        }
        TaoLog.i(TAG, "core type: " + coreType + ", uc support: " + checkCoreInit()
                + ", web multi: " + usedWebMulti + ", gpu multi: " + usedGpuMulti);
    }
}
