/*
 * Turns the cumulative packetsLost and packetsReceived counters of the inbound stats into a
 * per-interval fraction lost, taken against the counters stored at the last accepted sample. That
 * fraction goes to the buffered base class with a 1% threshold. The counters are stored only when
 * a fraction is produced, so a skipped report folds its packets into the next interval.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.HighInboundPacketLossWarningEvent
import com.sinch.android.rtc.internal.client.callquality.getInboundStats
import com.sinch.android.rtc.internal.client.callquality.getIntStatValue
import com.sinch.android.rtc.internal.client.callquality.getLongStatValue
import com.sinch.android.rtc.internal.client.callquality.timestampMs
import org.webrtc.RTCStatsReport

/**
 * Class for handling high packet fraction lost rates and producing warning events to listener
 */
internal class HighInboundPacketLossController(listener: CallQualityWarningEventListener,
                                               mediaStreamType: MediaStreamType):
        BufferedMediaStreamCallQualityWarningController(listener,
                mediaStreamType,
                BufferedMediaStreamCallQualityWarningController.DEFAULT_BUFFER_SIZE,
                BufferedMediaStreamCallQualityWarningController.DEFAULT_SAMPLES_COUNT_FOR_WARNING,
                FRACTION_LOST_THRESHOLD
        ) {

    /**
     * These are the cumulative totals at the last accepted sample. They start at zero, so the
     * first sample covers everything since the stream began.
     */
    private var lastReportedPacketsReceived: Long = 0L
    private var lastReportedPacketsLost: Int = 0

    override fun createWarningEvent(eventType: CallQualityWarningEventType): CallQualityWarningEvent {
        return HighInboundPacketLossWarningEvent(mediaStreamType, eventType)
    }

    override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
        val inboundStats = report.getInboundStats(mediaStreamType) ?: return
        val timestamp = inboundStats.timestampMs

        // The timestamp is checked here as well as in onNewMonitoredValue, so that a stale report
        // cannot overwrite the stored counters before the base class rejects it.
        if (lastSampleTimestampMs >= timestamp) {
            return
        }

        val packetsLost = inboundStats.getIntStatValue("packetsLost") ?: return
        val packetsReceived = inboundStats.getLongStatValue("packetsReceived") ?: return
        val packetsCount = packetsReceived - lastReportedPacketsReceived

        // A zero or negative packet delta is skipped. This avoids division by zero, and the stored
        // counters stay as they were.
        if (packetsCount <= 0) {
            return
        }

        // Example: with 1000 received and 5 lost stored, a report of 1200 received and 8 lost
        // gives 3 / 200 = 0.015, which is above 0.01.
        val fractionLost = (packetsLost - lastReportedPacketsLost) / packetsCount.toDouble()

        lastReportedPacketsReceived = packetsReceived
        lastReportedPacketsLost = packetsLost

        onNewMonitoredValue(fractionLost, timestamp)
    }

    internal companion object {
        const val FRACTION_LOST_THRESHOLD = 0.01
    }
}
