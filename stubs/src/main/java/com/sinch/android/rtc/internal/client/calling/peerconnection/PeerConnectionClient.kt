/*
 * Stand-in for the calling SDK's internals
 * (com.sinch.android.rtc.internal.client.calling.peerconnection, not served by the registries
 * here): the peer connection client's stats interval, executor and the listeners it tells of new
 * stats reports and ICE connection states.
 */
package com.sinch.android.rtc.internal.client.calling.peerconnection

import com.sinch.android.rtc.internal.client.callquality.IceConnectionStateChangeListener
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import java.util.concurrent.ScheduledExecutorService

internal class PeerConnectionClient(
    val rtcStatsRequestIntervalMs: Long,
    val executorService: ScheduledExecutorService,
) {
    var rawRTCStatsListener: RawRTCStatsListener? = null
    var iceConnectionStateChangeListener: IceConnectionStateChangeListener? = null
}
