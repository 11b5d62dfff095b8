/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality.warnings, not served by the
 * registries here): warning that too many inbound packets are lost on a media stream.
 */
package com.sinch.android.rtc.callquality.warnings;

import com.sinch.android.rtc.callquality.MediaStreamType;

public class HighInboundPacketLossWarningEvent extends CallQualityWarningEvent {
    private final MediaStreamType mediaStreamType;

    public HighInboundPacketLossWarningEvent(MediaStreamType mediaStreamType, CallQualityWarningEventType type) {
        super(type);
        this.mediaStreamType = mediaStreamType;
    }

    public MediaStreamType getMediaStreamType() {
        return mediaStreamType;
    }

    @Override
    public String toString() {
        return "HighInboundPacketLossWarningEvent(" + mediaStreamType + ", " + getType() + ")";
    }
}
