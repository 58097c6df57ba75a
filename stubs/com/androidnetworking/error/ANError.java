// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError (library not served here).
package com.androidnetworking.error;

/**
 * A failed request: a connection error, or a response with an error status code.
 */
public class ANError extends Exception {

    private int errorCode;
    private String errorBody;

    public ANError(Throwable cause) {
        super(cause);
    }

    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    @Override
    public String toString() {
        return "ANError{errorCode=" + errorCode + ", errorBody=" + errorBody + ", cause=" + getCause() + "}";
    }
}
