/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc.calling): the states a call
 * goes through in the stand-in.
 */
package com.sinch.android.rtc.calling;

public enum CallState {
    INITIATING,
    PROGRESSING,
    ESTABLISHED,
    ENDED
}
