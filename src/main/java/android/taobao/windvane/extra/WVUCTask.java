/*
 * Abstract initialiser for the UC web core, driven by WVBaseTask.run(). task() fetches UCParams
 * from getParams() and rejects missing params, a missing application or empty UC keys. It then
 * sets the global context, hands the params to UCGlobalConfig, unpacks a bundled uclibs.zip,
 * points UCSoSettings at the configured core and player URLs, copies policy overrides into the
 * common config and returns the result of WVCore.initUCCore(). obtainTask() supplies a shared
 * subclass whose getParams() returns the params it was first given.
 */
package android.taobao.windvane.extra;

import android.content.Context;
import android.content.res.AssetManager;
import android.taobao.windvane.basic.IWVTask;
import android.taobao.windvane.basic.WVBaseTask;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.extra.config.UCGlobalConfig;
import android.taobao.windvane.extra.config.UCParams;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.webview.CoreEventCallback;
import android.util.AndroidRuntimeException;

import com.taobao.uc.UCSoSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * WVUCTask
 * 对外提供的接口；<br>
 * 用于初始化UCSdk，通过继承实现【getParams()】方法，来传入初始化UC需要的参数<br>
 */
public abstract class WVUCTask extends WVBaseTask<UCParams> {

    private static WVUCTask task;

    public boolean beforeTask() {
        return true;
    }

    public boolean task() {
        // Each failed check returns false, which makes run() clear its started flag so the task
        // can be run again.
        paramsInner = getParams();
        if (paramsInner == null) {
            new AndroidRuntimeException("IWVTask: 无初始化参数，不执行UC初始化").printStackTrace();
            return false;
        }

        if (paramsInner.application == null) {
            new AndroidRuntimeException("IWVTask: context为空，不执行UC初始化").printStackTrace();
            return false;
        }

        if (paramsInner.ucKeys == null || paramsInner.ucKeys.length == 0) {
            new AndroidRuntimeException("IWVTask: uc key为空，不执行UC初始化").printStackTrace();
            return false;
        }
        TaoLog.i(IWVTask.TAG, paramsInner.toString());

        //优先设置全局context
        if (GlobalConfig.context == null) {
            GlobalConfig.context = paramsInner.application;
        }
        // 设置全局UC属性
        UCGlobalConfig.getInstance().setParams(paramsInner);

        //UC init
        unzipAssetSo(paramsInner.application);
        //替换调试uccore地址
        UCSoSettings.getInstance()
                .setUCCoreDebug32(paramsInner.uccoreDebug32Url)
                .setUCCoreDebug64(paramsInner.uccoreDebug64Url)
                .setUCCoreRelease32(paramsInner.uccoreRelease32Url)
                .setUCCoreRelease64(paramsInner.uccoreRelease64Url)
                .setUCPlayerUrl(paramsInner.ucPlayerUrl);
        // A value of -1 keeps the current config value; any other number, for example a
        // renderMultiPolicy of 2, overwrites it.
        if (paramsInner.renderMultiPolicy != -1) {
            WVConfigManager.getInstance().getCommonConfigData().renderMultiPolicy = paramsInner.renderMultiPolicy;
        }
        if (paramsInner.gpuMultiPolicy != -1) {
            WVConfigManager.getInstance().getCommonConfigData().gpuMultiPolicy = paramsInner.gpuMultiPolicy;
        }

        return WVCore.getInstance().initUCCore();
    }

    public void setCoreEventCallback(CoreEventCallback coreEventCallback) {
        WVCore.getInstance().setCoreEventCallback(coreEventCallback);
    }

    /**
     * 【UC性能开关】从assets里解压uc uclibs.zip库
     */
    private void unzipAssetSo(Context context) {
        // 【UC性能接口】加载asset中的so库
        AssetManager apkAssets = context.getResources().getAssets();
        // Any IOException in listing, opening or unpacking ends the method silently, and
        // setUcLibDir is then not called.
        try {
            boolean exist = false;

            String[] files = apkAssets.list("");
            if (files != null) {
                for(String f : files) {
                    if (f.endsWith("uclibs.zip")) {
                        exist = true;
                        break;
                    }
                }
            }
            if (exist) {
                // The stream is opened and closed even when no unpacking happens.
                InputStream is = apkAssets.open("uclibs.zip");
                File libDir  = FileManager.createFolder(context, "windvane/ucsdk");

                File libFiles[] = libDir.listFiles();
                // Unpacking happens only into an empty folder, so libraries already there are
                // reused as they are. A null listing also skips unpacking, yet the folder is still
                // passed to setUcLibDir.
                if (libFiles!=null && libFiles.length == 0) {
                    FileManager.unzip(is, libDir.getAbsolutePath());
                }

                is.close();
                WVCore.getInstance().setUcLibDir(libDir.getAbsolutePath());
                TaoLog.i("WindVaneSDK", "UC init by uclibs");
            }
        } catch (IOException io) {
            // 解压失败时忽略
        }
    }

    @Override
    public String getTaskName() {
        return WVUCTask.class.getSimpleName();
    }

    /**
     * @param params UC需要的参数，为null时不执行UC初始化
     */
    public static synchronized WVUCTask obtainTask(final UCParams params) {
        // Only the first call creates the task; later calls return it unchanged and their params
        // are ignored.
        if (task == null) {
            task = new WVUCTask() {
                @Override
                public UCParams getParams() {
                    return params;
                }
            };
        }
        return task;
    }

}
