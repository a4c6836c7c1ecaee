package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bridge reply. Its JSON is one flat object: "ret" first, then each added key at the top level
 * in the order added, for example {"ret":"HY_SUCCESS","data":"v"}.
 * <p>
 * "ret" is HY_SUCCESS unless set with {@link #setResult(String)}; an error reply of a result whose
 * ret was never set goes out with HY_FAILED (see {@link WVCallBackContext#error(WVResult)}).
 */
public class WVResult {

    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";
    public static final String NO_HANDLER = "HY_NO_HANDLER";

    private static final String KEY_RET = "ret";

    /** The ret set explicitly, or null for the default. */
    private String ret;

    private final Map<String, Object> data = new LinkedHashMap<>();

    public WVResult() {
    }

    /**
     * Sets the "ret" value, e.g. HY_PARAM_ERR.
     */
    public void setResult(String ret) {
        this.ret = ret;
    }

    /**
     * Adds a key at the top level of the JSON. The value may be a String, Number, Boolean, null,
     * a JSONObject/JSONArray, a Map or a Collection (wrapped as org.json does); a later add of the
     * same key replaces the earlier one.
     */
    public void addData(String key, Object value) {
        if (key == null) {
            return;
        }
        synchronized (data) {
            data.put(key, value);
        }
    }

    /** The JSON with the ret set, else HY_SUCCESS. */
    public String toJsonString() {
        return toJsonString(SUCCESS);
    }

    /** The JSON with the ret set, else the given default. */
    String toJsonString(String defaultRet) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_RET, ret != null ? ret : defaultRet);
            synchronized (data) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    Object value = JSONObject.wrap(entry.getValue());
                    json.put(entry.getKey(), value != null ? value : String.valueOf(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            // Only a non-finite number is refused; the keys before it are kept.
        }
        return json.toString();
    }
}
