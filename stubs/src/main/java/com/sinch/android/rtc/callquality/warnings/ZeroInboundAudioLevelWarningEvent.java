/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the received audio is silent.
 */
package com.sinch.android.rtc.callquality.warnings;

public class ZeroInboundAudioLevelWarningEvent extends CallQualityWarningEvent {

    public ZeroInboundAudioLevelWarningEvent(CallQualityWarningEventType type) {
        super(type);
    }
}
