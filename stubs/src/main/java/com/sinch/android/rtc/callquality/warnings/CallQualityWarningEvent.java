/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): the base of every call-quality warning; the subclass names the warning.
 */
package com.sinch.android.rtc.callquality.warnings;

public abstract class CallQualityWarningEvent {
    private final CallQualityWarningEventType type;

    protected CallQualityWarningEvent(CallQualityWarningEventType type) {
        this.type = type;
    }

    public CallQualityWarningEventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ")";
    }
}
