/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): receives call-quality warnings.
 */
package com.sinch.android.rtc.callquality.warnings;

public interface CallQualityWarningEventListener {

    void onCallQualityWarningEvent(CallQualityWarningEvent event);
}
