/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc.calling): told of a call's
 * progress, on the main looper.
 */
package com.sinch.android.rtc.calling;

public interface CallListener {

    void onCallProgressing(Call call);

    /** Comes right before onCallEstablished; the SDK's own listeners use it. */
    default void onCallAnswered(Call call) {
    }

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
