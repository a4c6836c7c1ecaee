// Replacement for the AMap track SDK and its server: the common part of every query answer, a
// status code (0 = success) and a message.
package com.amap.api.track.query.model;

/**
 * Base of the track query responses.
 */
public abstract class BaseResponse {

    /** Status code of a successful request. */
    public static final int CODE_SUCCESS = 0;
    /** A request parameter is missing or out of range (e.g. id <= 0, empty name). */
    public static final int CODE_INVALID_PARAM = 20001;
    /** The service id has no terminals on the server. */
    public static final int CODE_UNKNOWN_SERVICE = 20002;
    /** No terminal with that id under the service. */
    public static final int CODE_UNKNOWN_TERMINAL = 20003;
    /** A terminal with that name already exists under the service. */
    public static final int CODE_TERMINAL_EXISTS = 20004;
    /** The device has no location fix to report. */
    public static final int CODE_NO_LOCATION = 20005;

    private final int errorCode;
    private final String errorMsg;

    protected BaseResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg == null ? "" : errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == CODE_SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
