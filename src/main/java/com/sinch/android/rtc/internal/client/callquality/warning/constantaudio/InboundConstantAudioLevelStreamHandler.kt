/*
 * Supplies the received side of constant-audio-level detection. It reads the audio level from the
 * report's inbound audio stats, which describe audio arriving from the remote party. When the
 * controller decides to trigger or recover, it wraps the event type in a
 * ConstantInboundAudioLevelWarningEvent.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.constantaudio

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.ConstantInboundAudioLevelWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getInboundStats
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal class InboundConstantAudioLevelStreamHandler
  : ConstantAudioLevelStreamHandler {

  override fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats? {
    // A null result makes the controller skip the whole report.
    return rtcStatsReport.getInboundStats(MediaStreamType.AUDIO)
  }

  override fun createWarningEvent(type: CallQualityWarningEventType): CallQualityWarningEvent {
    return ConstantInboundAudioLevelWarningEvent(type)
  }

  override val streamDirection: String = "Inbound"
}
