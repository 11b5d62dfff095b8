/*
 * Takes the inbound jitter for one media type from each stats report and feeds it, in
 * milliseconds, into the buffered base class. The base class skips samples that are not newer than
 * the last one, keeps the recent values in its StatsBuffer and emits Trigger or Recover when the
 * buffer's above-threshold verdict changes. It uses the default buffer size and sample count with
 * a 30 ms threshold.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.HighInboundJitterWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getDoubleStatValue
import com.sinch.android.rtc.internal.client.callquality.getInboundStats
import com.sinch.android.rtc.internal.client.callquality.timestampMs
import org.webrtc.RTCStatsReport

/**
 * Class for handling high inbound jitter values and producing warning events to listener
 */
internal class HighInboundJitterWarningController (
        listener: CallQualityWarningEventListener,
        mediaStreamType: MediaStreamType
) : BufferedMediaStreamCallQualityWarningController(listener,
        mediaStreamType,
        BufferedMediaStreamCallQualityWarningController.DEFAULT_BUFFER_SIZE,
        BufferedMediaStreamCallQualityWarningController.DEFAULT_SAMPLES_COUNT_FOR_WARNING,
        JITTER_THRESHOLD
) {

    override fun createWarningEvent(eventType: CallQualityWarningEventType): CallQualityWarningEvent {
        return HighInboundJitterWarningEvent(mediaStreamType, eventType)
    }

    override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
        // A report without inbound stats for this media type, or without a jitter value, is
        // ignored and leaves the buffer and the state unchanged.
        report.getInboundStats(mediaStreamType)?.let { inboundStats ->
            val jitterStat = inboundStats.getDoubleStatValue("jitter")

            jitterStat?.let { jitter ->
                onNewMonitoredValue(jitter * 1000, inboundStats.timestampMs)
            }
        }
    }

    internal companion object {
        const val JITTER_THRESHOLD = 30.0
    }
}
