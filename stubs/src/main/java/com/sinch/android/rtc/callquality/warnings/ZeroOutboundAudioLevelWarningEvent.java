/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the captured audio is silent.
 */
package com.sinch.android.rtc.callquality.warnings;

public class ZeroOutboundAudioLevelWarningEvent extends CallQualityWarningEvent {

    public ZeroOutboundAudioLevelWarningEvent(CallQualityWarningEventType type) {
        super(type);
    }
}
