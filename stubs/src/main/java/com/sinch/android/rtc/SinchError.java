/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): the error the client reports
 * when it fails to start or to register its user.
 */
package com.sinch.android.rtc;

public class SinchError {

    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SinchError{message=" + message + "}";
    }
}
