/*
 * Detects audio whose level stays nearly constant and reports it as a call quality warning. Each
 * stats report goes through the handler to get one audio-level sample, which is skipped if its
 * timestamp has not advanced. Accepted samples fill a fixed-size buffer that spans about eight
 * seconds. Once the buffer is full, a standard deviation below the threshold emits a Trigger event
 * and a higher one emits Recover, each only on a change of triggered state.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.constantaudio

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.internal.StatsBuffer
import com.sinch.android.rtc.internal.client.callquality.getDoubleStatValue
import com.sinch.android.rtc.internal.client.callquality.timestampMs
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import com.sinch.android.rtc.internal.client.callquality.warning.CallQualityWarningController
import org.webrtc.RTCStatsReport
import kotlin.math.ceil

internal class ConstantAudioLevelWarningController(
  listener: CallQualityWarningEventListener,
  rtcStatsRequestIntervalMs: Long,
  private val handler: ConstantAudioLevelStreamHandler
) : CallQualityWarningController(listener),
  RawRTCStatsListener {

  /**
   * The capacity comes from the stats polling interval, so the buffer holds about eight seconds of
   * samples.
   */
  private val recentAudioLevelValues = StatsBuffer(getBufferSize(rtcStatsRequestIntervalMs))
  /**
   * Starts at 0, so the first sample with a positive timestamp is always accepted.
   */
  private var lastSampleTimestampMs = 0L

  private fun handleAudioLevelBufferUpdate(audioLevel: Double) {
    recentAudioLevelValues.add(audioLevel)

    // No decision is made until the buffer is full, so no warning can fire in roughly the first
    // eight seconds.
    if (!recentAudioLevelValues.isFull) {
      return
    }

    if (recentAudioLevelValues.getStandardDeviation() < MIN_SD_WARNING_THRESHOLD) {
      // The triggered-state check keeps repeated low-variance samples from emitting a new Trigger
      // on every report.
      if (!isInTriggeredState) {
        emitWarning(
          handler.createWarningEvent(
            CallQualityWarningEventType.Trigger
          )
        )
      }
    } else {
      if (isInTriggeredState) {
        emitWarning(
          handler.createWarningEvent(
            CallQualityWarningEventType.Recover
          )
        )
      }
    }
  }

  override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
    // Reports without the handler's stats entry or without a numeric audioLevel are silently
    // ignored.
    val audioLevelStats = handler.getAudioLevelStats(report) ?: return
    val audioLevel = audioLevelStats.getDoubleStatValue(AUDIO_LEVEL_STAT_NAME) ?: return
    val sampleTimestampMs = audioLevelStats.timestampMs

    // Rejecting timestamps that are not newer stops a repeated or older stats entry from adding a
    // duplicate sample.
    if (sampleTimestampMs <= lastSampleTimestampMs) {
      return
    }
    lastSampleTimestampMs = sampleTimestampMs

    handleAudioLevelBufferUpdate(audioLevel)
  }

  companion object {
    private const val AUDIO_STATS_COVERED_TIMESPAN_MS = 8_000.0 // Audio level values are kept over 8 seconds.
    const val MIN_SD_WARNING_THRESHOLD = 0.005 // Minimal audio level standard deviation threshold for warning.

    private const val TAG = "ConstantAudioLevel"
    private const val AUDIO_LEVEL_STAT_NAME = "audioLevel"

    /**
     * For example, a 1000 ms interval gives ceil(8000/1000 + 0.5) = ceil(8.5) = 9, and 3000 ms
     * gives ceil(2.67 + 0.5) = 4.
     */
    internal fun getBufferSize(webRTCStatsRequestIntervalMs: Long) =
      ceil((AUDIO_STATS_COVERED_TIMESPAN_MS / webRTCStatsRequestIntervalMs) + 0.5).toInt()
  }
}
