/*
 * Watches one audio direction for a level that barely changes over a window. Each stats report
 * goes through the handler, which picks the relevant stats entry, and its "audioLevel" value is
 * kept only if its timestamp is newer than the last accepted one. Accepted values fill a
 * fixed-size buffer. Once that buffer is full, every new sample re-checks the spread: a standard
 * deviation below the threshold raises Trigger, and any larger spread raises Recover while a
 * warning is active.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.internal.StatsBuffer
import com.sinch.android.rtc.internal.client.callquality.getDoubleStatValue
import com.sinch.android.rtc.internal.client.callquality.timestampMs
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import com.sinch.android.rtc.internal.client.callquality.warning.CallQualityWarningController
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.AudioLevelStreamHandler
import org.webrtc.RTCStatsReport

internal class ConstantAudioLevelWarningController(
    listener: CallQualityWarningEventListener,
    rtcStatsRequestIntervalMs: Long,
    private val handler: AudioLevelStreamHandler
) : CallQualityWarningController(listener), RawRTCStatsListener {

    /**
     * Starts at 0, so the first sample with a positive timestamp is accepted, and later reports
     * that repeat the same stats timestamp are dropped instead of being counted twice.
     */
    private var lastSampleTimestampMs = 0L
    /**
     * Sized by getBufferSize from the 20000 ms span and the stats request interval.
     */
    private val recentAudioLevelValues = StatsBuffer(getBufferSize(AUDIO_STATS_COVERED_TIME_SPAN_MS, rtcStatsRequestIntervalMs))

    override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
        val audioStats = handler.getAudioLevelStats(report)
        audioStats?.let {
            audioStats.getDoubleStatValue(AUDIO_LEVEL_STAT_NAME)?.let { audioLevel ->
                val timestamp = audioStats.timestampMs
                if(timestamp > lastSampleTimestampMs){
                    lastSampleTimestampMs = timestamp
                    handleAudioLevelBufferUpdate(audioLevel)
                }
            }
        }
    }

    private fun handleAudioLevelBufferUpdate(audioLevel: Double) {
        recentAudioLevelValues.add(audioLevel)
        if(recentAudioLevelValues.isFull) {
            // Example: levels that stay between 0.100 and 0.104 give a deviation of about 0.0015,
            // which is under 0.005, so Trigger is sent unless a warning is already active.
            if(recentAudioLevelValues.standardDeviation < MIN_SD_WARNING_THRESHOLD){
                if(isInTriggeredState){
                    return // ignore additional triggered warnings
                }
                emitWarning(handler.createWarningEvent(CallQualityWarningEventType.Trigger))
                return
            }

            // Reached when the spread is at or above the threshold. Recover is sent only while a
            // warning is active, so audio that keeps varying produces no events.
            if(isInTriggeredState){
                emitWarning(handler.createWarningEvent(CallQualityWarningEventType.Recover))
            }
        }
    }

    companion object {
        const val AUDIO_STATS_COVERED_TIME_SPAN_MS = 20000.0
        const val MIN_SD_WARNING_THRESHOLD = 0.005
        private const val AUDIO_LEVEL_STAT_NAME = "audioLevel"
    }
}
