/*
 * Callback through which the peer connection client hands over each collected stats report.
 */
package com.sinch.android.rtc.internal.client.callquality

import org.webrtc.RTCStatsReport

internal interface RawRTCStatsListener {
    fun onNewRTCStatsAvailable(report: RTCStatsReport)
}
