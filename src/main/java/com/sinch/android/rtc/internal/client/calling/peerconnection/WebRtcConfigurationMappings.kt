/*
 * Maps the SDK's ICE candidate transport setting one to one onto WebRTC's IceTransportsType. The
 * `when` is exhaustive, so a new enum value needs a new branch here.
 */
package com.sinch.android.rtc.internal.client.calling.peerconnection

import com.sinch.android.rtc.calling.IceCandidateTransportType
import org.webrtc.PeerConnection

internal val IceCandidateTransportType.asWebRtcIceTransportType: PeerConnection.IceTransportsType
    get() {
        return when (this) {
            IceCandidateTransportType.ALL -> PeerConnection.IceTransportsType.ALL
            IceCandidateTransportType.NOHOST -> PeerConnection.IceTransportsType.NOHOST
            IceCandidateTransportType.RELAY -> PeerConnection.IceTransportsType.RELAY
        }
    }
