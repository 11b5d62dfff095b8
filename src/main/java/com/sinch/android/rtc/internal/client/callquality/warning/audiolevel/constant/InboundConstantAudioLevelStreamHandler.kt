/*
 * Feeds the constant-level controller with the inbound audio stats entry of each report. It also
 * builds the inbound event type that the controller emits for both Trigger and Recover.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.ConstantInboundAudioLevelWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getInboundStats
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.AudioLevelStreamHandler
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal class InboundConstantAudioLevelStreamHandler : AudioLevelStreamHandler {
    /**
     * A label naming the direction this handler covers.
     */
    override val streamDirection: String = "Inbound"

    override fun createWarningEvent(type: CallQualityWarningEventType): CallQualityWarningEvent =
        ConstantInboundAudioLevelWarningEvent(type)

    /**
     * Returns null when the report has no inbound audio entry; the controller then skips that
     * report.
     */
    override fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats? {
       return rtcStatsReport.getInboundStats(MediaStreamType.AUDIO)
    }
}
