/*
 * Supplies the sending side of constant-audio-level detection. It reads the audio level from the
 * report's audio media-source stats, which describe the local capture source rather than a
 * received stream. When the controller decides to trigger or recover, it wraps the event type in a
 * ConstantOutboundAudioLevelWarningEvent.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.constantaudio

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.ConstantOutboundAudioLevelWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getMediaSourceStats
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal class OutboundConstantAudioLevelStreamHandler
  : ConstantAudioLevelStreamHandler {

  override fun getAudioLevelStats(rtcStatsReport: RTCStatsReport): RTCStats? {
    // A null result makes the controller skip the whole report.
    return rtcStatsReport.getMediaSourceStats(MediaStreamType.AUDIO)
  }

  override fun createWarningEvent(type: CallQualityWarningEventType): CallQualityWarningEvent {
    return ConstantOutboundAudioLevelWarningEvent(type)
  }

  override val streamDirection: String = "Outbound"
}
