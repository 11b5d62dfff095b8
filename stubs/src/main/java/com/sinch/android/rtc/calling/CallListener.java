/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.calling, not served by the registries here):
 * the listener a call tells of its state changes.
 */
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);

    default void onCallAnswered(Call call) {
    }
}
