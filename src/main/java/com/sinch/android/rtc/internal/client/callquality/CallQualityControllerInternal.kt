/*
 * Internal extension of the public quality controller. It attaches warning controllers to a call
 * and its peer connection client, and later drops them.
 */
package com.sinch.android.rtc.internal.client.callquality

import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.callquality.CallQualityController
import com.sinch.android.rtc.internal.client.calling.peerconnection.PeerConnectionClient

internal interface CallQualityControllerInternal : CallQualityController {
    fun initCallQualityWarningControllers(peerConnectionClient: PeerConnectionClient, call: Call)
    fun removeCallQualityWarningControllers()
}
