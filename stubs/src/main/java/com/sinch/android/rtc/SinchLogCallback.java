/*
 * Stand-in for the calling SDK (com.sinch.android.rtc, not served by the registries here): a
 * callback that receives the SDK's log lines with their android.util.Log level.
 */
package com.sinch.android.rtc;

public interface SinchLogCallback {

    void onLogMessage(int level, String area, String message);

    /** Also called for every line, with the throwable that came with it (may be null). */
    default void onLogMessage(int level, String area, String message, Throwable throwable) {
    }
}
