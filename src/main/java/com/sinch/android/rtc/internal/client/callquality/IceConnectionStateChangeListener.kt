/*
 * Callback through which the peer connection client reports each new ICE connection state.
 */
package com.sinch.android.rtc.internal.client.callquality

import org.webrtc.PeerConnection

internal interface IceConnectionStateChangeListener {
    fun onIceConnectionStateChanged(newState: PeerConnection.IceConnectionState)
}
