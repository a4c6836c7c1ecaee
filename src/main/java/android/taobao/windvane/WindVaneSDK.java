package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.basic.IWVCore;
import android.taobao.windvane.basic.IWVTask;
import android.taobao.windvane.basic.WVImplManager;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.util.TaoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the WindVane SDK: the log switch, the environment and the init task chain.
 */
public class WindVaneSDK {

    private static final String TAG = "WindVaneSDK";

    /**
     * Turns the WindVane log (TaoLog) on or off. Errors are logged either way.
     */
    public static void openLog(boolean open) {
        TaoLog.setLogSwitcher(open);
    }

    /**
     * Selects the environment kept in GlobalConfig.env. A null value is ignored.
     */
    public static void setEnvMode(EnvEnum env) {
        if (env != null) {
            GlobalConfig.env = env;
        }
    }

    /**
     * Collects the init tasks, then init() sets up the globals and runs the config task followed by
     * each added task in the order they were added.
     */
    public static class InitTaskBuilder {

        private final List<IWVTask> tasks = new ArrayList<>();

        /**
         * A null task is skipped.
         */
        public InitTaskBuilder addTask(IWVTask task) {
            if (task != null) {
                tasks.add(task);
            }
            return this;
        }

        /**
         * Stores the application context and the app params in GlobalConfig, registers WVCore under
         * IWVCore.KEY, runs WVConfigTask and then every added task. A task that throws is logged and
         * the next one still runs. Each task guards itself against running twice.
         */
        public void init(Context context, WVAppParams params) {
            if (context != null) {
                Context appContext = context.getApplicationContext();
                GlobalConfig.context = appContext != null ? appContext : context;
            } else {
                TaoLog.e(TAG, "init without context");
            }
            GlobalConfig.getInstance().initParams(params);
            WVImplManager.getInstance().put(IWVCore.KEY, WVCore.getInstance());

            runTask(WVConfigTask.obtainTask());
            for (IWVTask task : tasks) {
                runTask(task);
            }
        }

        private void runTask(IWVTask task) {
            try {
                task.run();
            } catch (Exception e) {
                TaoLog.e(TAG, "task [" + task.getTaskName() + "] failed", e);
            }
        }
    }
}
