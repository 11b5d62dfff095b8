/*
 * Abstracts one audio direction for audio-level checks. It picks that direction's stats entry from
 * a WebRTC report, or null, and builds the matching trigger or recover event.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType

import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal interface AudioLevelStreamHandler {
    fun createWarningEvent(
        type: CallQualityWarningEventType
    ): CallQualityWarningEvent

    val streamDirection: String

    fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats?
}
