package com.alvorio.app.plugins;

/**
 * Reply envelope the plugins serialise with GsonWrap: a numeric code, a message, the payload and
 * a success flag. Success replies start with code 0 and an empty msg, errors with code -1.
 */
public class PluginResult {

    private int code;
    private String msg;
    private Object data;
    private boolean success;

    public static PluginResult createSuccess(Object data) {
        PluginResult result = new PluginResult();
        result.success = true;
        result.code = 0;
        result.msg = "";
        result.data = data;
        return result;
    }

    public static PluginResult createError(String msg) {
        PluginResult result = new PluginResult();
        result.success = false;
        result.code = -1;
        result.msg = msg;
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
