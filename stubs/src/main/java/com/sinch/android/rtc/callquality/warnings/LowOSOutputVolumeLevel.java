/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that the call volume is set low on the device.
 */
package com.sinch.android.rtc.callquality.warnings;

public class LowOSOutputVolumeLevel extends CallQualityWarningEvent {

    public LowOSOutputVolumeLevel(CallQualityWarningEventType type) {
        super(type);
    }
}
