/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.calling, not served by the registries here):
 * a call, here only with its state and listeners.
 */
package com.sinch.android.rtc.calling;

public interface Call {

    CallState getState();

    void addCallListener(CallListener listener);
}
