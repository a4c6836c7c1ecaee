/*
 * Sets up WindVane's common, domain and cookie configs and keeps them in step with Orange. Under
 * WVBaseTask.run(), task() initialises each config singleton and registers it with WVConfigManager
 * under a string key. afterTask() then subscribes to Orange for the same keys and forwards each
 * pushed map as a JSON object. obtainTask() hands out one shared instance.
 */
package android.taobao.windvane;

import android.taobao.windvane.basic.WVBaseTask;
import android.taobao.windvane.config.WVCommonConfig;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.config.WVCookieConfig;
import android.taobao.windvane.config.WVDomainConfig;
import android.taobao.windvane.util.TaoLog;

import com.taobao.orange.OrangeConfig;
import com.taobao.orange.OrangeConfigListenerV1;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WVConfigTask extends WVBaseTask<Object> {
    private static final String TAG = WVConfigTask.class.getSimpleName();

    private static WVConfigTask task;

    @Override
    public boolean task() {
        WVCommonConfig.getInstance().init();
        WVDomainConfig.getInstance().init();
        WVCookieConfig.getInstance().init();

        WVConfigManager.getInstance().registerConfigImpl("windvane_common", WVCommonConfig.getInstance());
        WVConfigManager.getInstance().registerConfigImpl("windvane_domain", WVDomainConfig.getInstance());
        WVConfigManager.getInstance().registerConfigImpl("cookie_black_list", WVCookieConfig.getInstance());
        return super.task();
    }

    @Override
    public boolean afterTask(Object paramsInner) {
        // These are the same keys as in task(); Orange reports updates by these names, which go
        // straight to updateConfigByKey.
        String[] names = {"windvane_common", "windvane_domain", "cookie_black_list"};

        try {
            OrangeConfig.getInstance().registerListener(names, new OrangeConfigListenerV1() {
                @Override
                public void onConfigUpdate(String name, boolean fromCache) {
                    Map<String, String> config = OrangeConfig.getInstance().getConfigs(name);
                    // An empty map is forwarded as a null config, not as an empty JSON object.
                    if (config.size() == 0) {
                        WVConfigManager.getInstance().updateConfigByKey(name, null);
                        return;
                    }

                    JSONObject configObj = new JSONObject();
                    try {
                        // Values stay strings, so entries a=1 and b=x become {"a":"1","b":"x"}.
                        for (Map.Entry<String, String> entry : config.entrySet()) {
                            configObj.put(entry.getKey(), entry.getValue());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    WVConfigManager.getInstance().updateConfigByKey(name, configObj);
                    TaoLog.i("WVConfig", "receive name=["+name+"]; config=["+configObj.toString()+"]");
                }
            });
        } catch (NoClassDefFoundError e) {
            TaoLog.e(TAG, "No Orange Dependancy found");
        }
        return true;
    }

    @Override
    public Object getParams() {
        return null;
    }

    @Override
    public String getTaskName() {
        return WVConfigTask.class.getSimpleName();
    }

    public static synchronized WVConfigTask obtainTask() {
        if (task == null) {
            task = new WVConfigTask();
        }
        return task;
    }

}
