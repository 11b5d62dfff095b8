/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.calling, not served by the registries here):
 * the states of a call.
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING,
    PROGRESSING,
    ANSWERED,
    ESTABLISHED,
    ENDED
}
