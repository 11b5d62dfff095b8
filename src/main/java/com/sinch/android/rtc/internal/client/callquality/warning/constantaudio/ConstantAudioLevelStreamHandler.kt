/*
 * Defines the per-direction hooks a constant-audio-level warning controller uses: which stats
 * entry in a WebRTC report carries the audio level, and which warning event type to emit.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.constantaudio

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal interface ConstantAudioLevelStreamHandler {
  val streamDirection: String

  fun createWarningEvent(type: CallQualityWarningEventType): CallQualityWarningEvent

  fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats?
}
