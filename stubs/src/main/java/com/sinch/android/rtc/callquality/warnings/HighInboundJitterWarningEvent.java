/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that inbound jitter is high on a media stream.
 */
package com.sinch.android.rtc.callquality.warnings;

import com.sinch.android.rtc.callquality.MediaStreamType;

public class HighInboundJitterWarningEvent extends CallQualityWarningEvent {
    private final MediaStreamType mediaStreamType;

    public HighInboundJitterWarningEvent(MediaStreamType mediaStreamType, CallQualityWarningEventType type) {
        super(type);
        this.mediaStreamType = mediaStreamType;
    }

    public MediaStreamType getMediaStreamType() {
        return mediaStreamType;
    }

    @Override
    public String toString() {
        return "HighInboundJitterWarningEvent(" + mediaStreamType + ", " + getType() + ")";
    }
}
