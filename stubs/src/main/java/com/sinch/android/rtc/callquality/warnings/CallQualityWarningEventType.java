/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): whether a warning is raised or cleared.
 */
package com.sinch.android.rtc.callquality.warnings;

public enum CallQualityWarningEventType {
    Trigger,
    Recover
}
