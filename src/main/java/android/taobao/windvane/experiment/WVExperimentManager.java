/*
 * Collects experiment key/value pairs from registered IExperiment objects, saves them as
 * "key,value" lines in windvane/experiment/multi_process, and serves lookups from that file. The
 * singleton's constructor reads the file once into experData. update() asks every registered
 * experiment for its data and overwrites the file, but it does not touch experData, so saved
 * values are only seen by a manager constructed later. Reading and writing both require
 * openExperiment, a non-null GlobalConfig.context and the main process.
 */
package android.taobao.windvane.experiment;

import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVConfigManager;
import android.taobao.windvane.file.FileAccesser;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.file.NotEnoughSpace;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WV实验管理器
 */
public class WVExperimentManager {

    private static final String TAG = "WVExperiment";
    private static WVExperimentManager instance;
    /**
     * Keyed by IExperiment.name(), so registering a second experiment with the same name replaces
     * the first.
     */
    private ConcurrentHashMap<String, IExperiment> mExperimentImlMap = new ConcurrentHashMap<>();
    /**
     * Stays null when the constructor's gate fails, and in that case every lookup returns its
     * default.
     */
    private Map<String, String> experData;
    private static final String EXPER_DIR = "windvane/experiment";

    public static WVExperimentManager getInstance() {
        if (instance == null) {
            synchronized (WVExperimentManager.class) {
                if (instance == null) {
                    instance = new WVExperimentManager();
                }
            }
        }
        return instance;
    }

    private WVExperimentManager() {
        if (WVConfigManager.getInstance().getCommonConfigData().openExperiment &&
                GlobalConfig.context != null && CommonUtils.isMainProcess(GlobalConfig.context)) {
            if (experData == null) {
                experData = new HashMap<>();
            }
            File experFile = getExperFile();
            if (experFile != null && experFile.exists()) {
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(experFile));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Only lines with exactly one comma are kept: "k,v" stores k→v, while
                        // "k,v,w" gives three parts and "k," gives one because split drops
                        // trailing empty strings. Both of those are skipped but still logged, and
                        // a repeated key keeps its last value.
                        String[] splitData = line.split(",");
                        if (splitData.length == 2) {
                            experData.put(splitData[0], splitData[1]);
                        }
                        TaoLog.i(TAG, "read experiment data from local: [" + line + "]");
                    }
                    reader.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                TaoLog.i(TAG, "no experiment file");
            }
        }

    }

    public void setExperiment(IExperiment experiment) {
        if(experiment != null && !TextUtils.isEmpty(experiment.name())) {
            mExperimentImlMap.put(experiment.name(),experiment);
        }
    }

    public void update() {
        if (WVConfigManager.getInstance().getCommonConfigData().openExperiment &&
                GlobalConfig.context != null && CommonUtils.isMainProcess(GlobalConfig.context)) {
            // With nothing registered the method returns before writing, so the previous file
            // content is left as it is.
            if (mExperimentImlMap.isEmpty()) {
                return;
            }
            Map<String, String> sumData = new HashMap<>();
            // Results are merged with putAll, so when two experiments return the same key the one
            // met later in iteration wins; null or empty results add nothing.
            for(Map.Entry<String,IExperiment> entry : mExperimentImlMap.entrySet()) {
                IExperiment value = entry.getValue();
                if(value != null) {
                    Map<String,String> experimentData=value.setUpExperiment();
                    if(experimentData != null && !experimentData.isEmpty()) {
                        sumData.putAll(experimentData);
                    }
                }
            }
            saveExperimentData(sumData);
        }
    }

    private File getExperFile() {
        if (GlobalConfig.context == null) {
            return null;
        }
        File experDir = FileManager.createFolder(GlobalConfig.context, EXPER_DIR);
        return new File(experDir, "multi_process");
    }

    private void saveExperimentData(Map<String, String> data) {
        if (data == null) {
            return;
        }

        // Entries are written in the same one-"key,value"-per-line form that the constructor
        // parses.
        StringBuilder dataBuilder = new StringBuilder();
        for (Map.Entry entry : data.entrySet()) {
            dataBuilder.append(entry.getKey() + "," + entry.getValue() + "\n");
        }

        try {
            TaoLog.i(TAG, "save experiment data: [" + dataBuilder.toString() + "]");
            File experFile = getExperFile();
            if (experFile != null) {
                // Bytes are encoded with the platform default charset; if there is not enough
                // space the exception is printed and the data is not saved.
                FileAccesser.write(experFile, ByteBuffer.wrap(dataBuilder.toString().getBytes()));
            }

        } catch (NotEnoughSpace notEnoughSpace) {
            notEnoughSpace.printStackTrace();
        }
    }

    public String getStringDataByKey(String key, String defValue) {
        // Only openExperiment is checked here; the context and process checks were applied when
        // experData was filled.
        if (WVConfigManager.getInstance().getCommonConfigData().openExperiment) {
            if (experData != null && experData.containsKey(key)) {
                return experData.get(key);
            }
        }
        return defValue;
    }

}
