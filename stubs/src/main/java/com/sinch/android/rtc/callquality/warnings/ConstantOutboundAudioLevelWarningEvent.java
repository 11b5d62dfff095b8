/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the captured audio level barely changes.
 */
package com.sinch.android.rtc.callquality.warnings;

public class ConstantOutboundAudioLevelWarningEvent extends CallQualityWarningEvent {

    public ConstantOutboundAudioLevelWarningEvent(CallQualityWarningEventType type) {
        super(type);
    }
}
