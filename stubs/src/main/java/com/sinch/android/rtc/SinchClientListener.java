/*
 * Stand-in for the calling SDK (com.sinch.android.rtc, not served by the registries here): the
 * client listener, here only with the log callbacks the SDK's log sink calls.
 */
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onLogMessage(int level, String area, String message);

    /** Also called for every line, with the throwable that came with it (may be null). */
    default void onLogMessage(int level, String area, String message, Throwable throwable) {
    }
}
