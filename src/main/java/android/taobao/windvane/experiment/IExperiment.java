package android.taobao.windvane.experiment;

import java.util.Map;

/**
 * One experiment registered with WVExperimentManager under its name.
 */
public interface IExperiment {

    /**
     * The experiment's name, used as its key in the manager.
     */
    String name();

    /**
     * The key/value data this experiment wants saved; null or empty saves nothing for it.
     */
    Map<String, String> setUpExperiment();
}
