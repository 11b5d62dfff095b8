/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.calling, not served by the registries here):
 * which ICE candidates a call may use.
 */
package com.sinch.android.rtc.calling;

public enum IceCandidateTransportType {
    ALL,
    NOHOST,
    RELAY
}
