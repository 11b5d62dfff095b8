/*
 * Feeds the zero-level controller with the local audio media-source stats entry of each report,
 * meaning captured audio. It also builds the outbound event type for Trigger and Recover.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.ZeroOutboundAudioLevelWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getMediaSourceStats
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.AudioLevelStreamHandler
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal class OutboundZeroAudioLevelStreamHandler : AudioLevelStreamHandler {
    override val streamDirection: String = "Outbound"

    override fun createWarningEvent(type: CallQualityWarningEventType): CallQualityWarningEvent =
        ZeroOutboundAudioLevelWarningEvent(type)

    /**
     * Returns null when no audio media-source entry exists; the controller then skips that report.
     */
    override fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats? {
        return rtcStatsReport.getMediaSourceStats(MediaStreamType.AUDIO)
    }
}
