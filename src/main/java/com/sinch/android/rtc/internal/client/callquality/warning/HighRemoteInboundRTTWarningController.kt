/*
 * Watches the round trip time in the remote inbound stats for one media type and emits an event
 * per sample, with no buffer and no timestamp check. A single sample above 300 ms while not
 * triggered emits Trigger, and a single sample at or below it while triggered emits Recover.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.HighRemoteInboundRttWarningEvent
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import com.sinch.android.rtc.internal.client.callquality.getDoubleStatValue
import com.sinch.android.rtc.internal.client.callquality.getRemoteInboundStats
import org.webrtc.RTCStatsReport

/**
 * Class for handling high RTT values and producing warning events to listener
 */
internal class HighRemoteInboundRTTWarningController (
        listener: CallQualityWarningEventListener,
        val mediaStreamType: MediaStreamType
) : CallQualityWarningController(listener), RawRTCStatsListener {

    override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
        // A report with no remote inbound stats for this media type, or no roundTripTime, is
        // ignored and leaves the state unchanged.
        val remoteInboundStats = report.getRemoteInboundStats(mediaStreamType) ?: return
        val roundTripTimeStatSeconds = remoteInboundStats.getDoubleStatValue("roundTripTime") ?: return
        // The value is reported in seconds; for example, 0.35 s becomes 350 ms, which triggers.
        val roundTripTimeStatMs = roundTripTimeStatSeconds * 1000

        // The comparison is strict, so exactly 300 ms counts as recovered.
        val warningEvent = if (roundTripTimeStatMs > RTT_THRESHOLD_MS && !isInTriggeredState) {
            HighRemoteInboundRttWarningEvent(mediaStreamType, CallQualityWarningEventType.Trigger)
        } else if (roundTripTimeStatMs <= RTT_THRESHOLD_MS && isInTriggeredState) {
            HighRemoteInboundRttWarningEvent(mediaStreamType, CallQualityWarningEventType.Recover)
        } else {
            // No state change means no event, so the listener sees only transitions; repeated high
            // samples emit a single Trigger.
            return
        }

        emitWarning(warningEvent)
    }

    internal companion object {
        const val RTT_THRESHOLD_MS = 300.0
    }
}
