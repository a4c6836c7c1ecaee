// Stand-in for the UC web engine (a renderer): an engine error carrying a numeric error code.
package com.uc.webview.export.cyclone;

/**
 * Runtime error raised by the engine, identified by an error code.
 */
public class UCKnownException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errCode;

    public UCKnownException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public UCKnownException(int errCode, String message, Throwable cause) {
        super(message, cause);
        this.errCode = errCode;
    }

    /**
     * @return the engine's error code
     */
    public int errCode() {
        return errCode;
    }
}
