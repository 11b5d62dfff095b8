/*
 * Detects audio in one direction that reads as exact silence for a whole window. Reports go
 * through the handler to the relevant stats entry, and its "audioLevel" value is taken only when
 * its timestamp is newer than the last accepted one. The value then enters a fixed-size buffer.
 * Once the buffer is full, each new sample checks whether every buffered value is zero: if so
 * Trigger is raised once, otherwise Recover is raised while a warning is active.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.internal.StatsBuffer
import com.sinch.android.rtc.internal.client.callquality.getDoubleStatValue
import com.sinch.android.rtc.internal.client.callquality.timestampMs
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import com.sinch.android.rtc.internal.client.callquality.warning.CallQualityWarningController
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.AudioLevelStreamHandler
import org.webrtc.RTCStatsReport

internal class ZeroAudioLevelWarningController(
    listener: CallQualityWarningEventListener,
    rtcStatsRequestIntervalMs: Long,
    private val handler: AudioLevelStreamHandler
) : CallQualityWarningController(listener), RawRTCStatsListener {

    /**
     * Starts at 0, so repeated reports carrying an already-seen stats timestamp are dropped and do
     * not add extra zeros to the buffer.
     */
    private var lastSampleTimestampMs = 0L

    /**
     * Sized by getBufferSize from the 2000 ms span and the stats request interval.
     */
    private val recentAudioLevelValues = StatsBuffer(
        getBufferSize(AUDIO_STATS_COVERED_TIME_SPAN_MS, rtcStatsRequestIntervalMs)
    )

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
           // A single non-zero sample anywhere in the buffer fails this check. Because of that,
           // Recover follows on the first non-zero level that arrives after a trigger.
           if(recentAudioLevelValues.allValuesZero){
               if(isInTriggeredState){
                   return // ignore additional triggered warnings
               }
               emitWarning(handler.createWarningEvent(CallQualityWarningEventType.Trigger))
               return
           }

            if(isInTriggeredState){
                emitWarning(handler.createWarningEvent(CallQualityWarningEventType.Recover))
                return
            }
        }
    }

    companion object {
        /**
         * A much shorter window than the constant-level check uses, so silence is reported sooner.
         */
        const val AUDIO_STATS_COVERED_TIME_SPAN_MS = 2000.0
        private const val AUDIO_LEVEL_STAT_NAME = "audioLevel"
    }
}
