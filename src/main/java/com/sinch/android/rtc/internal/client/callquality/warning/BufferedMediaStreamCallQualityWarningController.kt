package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.internal.StatsBuffer
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener

/**
 * Class for buffered analysis of specific value, based on RTC statistics
 *
 * @param listener                           listener for events
 *
 * @param bufferSize                         size of buffer for recent values
 *
 * @param samplesAboveThresholdForWarning    amount of `StatsBuffer size` samples in which specific value may be above threshold
 *
 * @param warningThreshold                   threshold for value
 */
internal abstract class BufferedMediaStreamCallQualityWarningController(listener: CallQualityWarningEventListener,
                                               val mediaStreamType: MediaStreamType,
                                               bufferSize: Int,
                                               samplesAboveThresholdForWarning: Int,
                                               warningThreshold: Double) : CallQualityWarningController(listener), RawRTCStatsListener {
    internal val recentValues =  StatsBuffer(bufferSize, samplesAboveThresholdForWarning, warningThreshold)

    /**
     * Starts at 0 so the first sample with a positive timestamp is always accepted.
     */
    var lastSampleTimestampMs : Long = 0L
        private set
        
    abstract fun createWarningEvent(eventType: CallQualityWarningEventType) : CallQualityWarningEvent

    fun onNewMonitoredValue(newValue: Double, timestamp: Long) {
        // only samples newer than the last processed one are taken into account
        if (timestamp > lastSampleTimestampMs) {
            lastSampleTimestampMs = timestamp
            recentValues.add(newValue)
            val aboveThreshold = recentValues.isAboveThreshold

            // Events are emitted only on a state change, so further samples above the threshold
            // while triggered emit nothing until a Recover.
            if (aboveThreshold && !isInTriggeredState) {
                emitWarning(createWarningEvent(CallQualityWarningEventType.Trigger))
            } else if (!aboveThreshold && isInTriggeredState) {
                emitWarning(createWarningEvent(CallQualityWarningEventType.Recover))
            }
        }
    }
    
    internal companion object {
        /**
         * With these defaults, isAboveThreshold is judged on the 4 most recent samples, of which 3
         * may be above the threshold (see the class parameter docs).
         */
        const val DEFAULT_BUFFER_SIZE = 4
        const val DEFAULT_SAMPLES_COUNT_FOR_WARNING = 3
    }
}
