/*
 * Stand-in for the calling SDK's internals
 * (com.sinch.android.rtc.internal.client.calling.peerconnection, not served by the registries
 * here): one call's WebRTC peer connection, null until made or once closed.
 */
package com.sinch.android.rtc.internal.client.calling.peerconnection

import org.webrtc.PeerConnection

internal class PeerConnectionInstanceImpl(val peerConnection: PeerConnection?)
