/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the received audio level barely changes.
 */
package com.sinch.android.rtc.callquality.warnings;

public class ConstantInboundAudioLevelWarningEvent extends CallQualityWarningEvent {

    public ConstantInboundAudioLevelWarningEvent(CallQualityWarningEventType type) {
        super(type);
    }
}
