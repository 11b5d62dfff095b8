/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the media connection is missing.
 */
package com.sinch.android.rtc.callquality.warnings;

public class MissingMediaStreamWarningEvent extends CallQualityWarningEvent {

    public MissingMediaStreamWarningEvent(CallQualityWarningEventType type) {
        super(type);
    }
}
