/*
 * Links a call's WebRTC events to quality-warning controllers and passes their warnings on to
 * registered listeners. initCallQualityWarningControllers builds the controllers through the
 * factory and registers the ICE and output-volume controllers as call listeners. It also sets
 * itself as the client's ICE state listener and installs a raw stats listener that forwards
 * reports only while the call is ESTABLISHED and ICE is CONNECTED. Any warning a controller raises
 * comes back through onCallQualityWarningEvent and is posted to every listener.
 * removeCallQualityWarningControllers only drops this class's references.
 */
package com.sinch.android.rtc.internal.client.callquality

import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallState
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.internal.CallbackHandler
import com.sinch.android.rtc.internal.client.calling.peerconnection.PeerConnectionClient
import com.sinch.android.rtc.internal.client.callquality.warning.LowOSOutputVolumeLevelWarningController
import com.sinch.android.rtc.internal.client.callquality.warning.MissingMediaStreamWarningController
import com.sinch.android.rtc.internal.client.callquality.warning.WarningControllerFactory
import java.util.concurrent.CopyOnWriteArrayList
import org.webrtc.PeerConnection
import org.webrtc.RTCStatsReport

internal class DefaultCallQualityController(
    private val callbackHandler: CallbackHandler,
    private val warningControllerFactory: WarningControllerFactory
) : CallQualityControllerInternal, CallQualityWarningEventListener, IceConnectionStateChangeListener {

    /**
     * Copy-on-write, so listeners can be added or removed while a posted notification is
     * iterating.
     */
    private var warningListeners: MutableList<CallQualityWarningEventListener> = CopyOnWriteArrayList()

    /**
     * Last ICE state the client reported. It stays null until the first change, so no raw stats
     * are forwarded before ICE reports CONNECTED.
     */
    private var iceState: PeerConnection.IceConnectionState? = null
    private var missingMediaStreamWarningController: MissingMediaStreamWarningController? = null
    private var lowOSOutputVolumeLevelWarningController: LowOSOutputVolumeLevelWarningController? = null
    private var rtcStatsListeningWarningControllers: MutableList<RawRTCStatsListener> = mutableListOf()

    override fun addCallQualityWarningEventListener(callQualityWarningEventListener: CallQualityWarningEventListener) {
        warningListeners.add(callQualityWarningEventListener)
    }

    override fun initCallQualityWarningControllers(peerConnectionClient: PeerConnectionClient, call: Call) {
        // Replaces any earlier list, so calling init again discards the previous stats
        // controllers. The controllers receive the client's stats request interval.
        rtcStatsListeningWarningControllers = warningControllerFactory.createRTCStatsListenersControllers(
            this,
            peerConnectionClient.rtcStatsRequestIntervalMs
        ).toMutableList()

        warningControllerFactory.createIceConnectionWarningController(
            this,
            peerConnectionClient.executorService
        ).also {
            // Each controller is kept in a field and also registered on the call, so it receives
            // that call's events.
            call.addCallListener(it)
            missingMediaStreamWarningController = it
        }
        warningControllerFactory.createLowOSOutputVolumeLevelWarningController(this).also {
            call.addCallListener(it)
            lowOSOutputVolumeLevelWarningController = it
        }

        peerConnectionClient.rawRTCStatsListener = object : RawRTCStatsListener {
            override fun onNewRTCStatsAvailable(report: RTCStatsReport) {
                if (call.state == CallState.ESTABLISHED && iceState == PeerConnection.IceConnectionState.CONNECTED) {
                    rtcStatsListeningWarningControllers.forEach {
                        it.onNewRTCStatsAvailable(report)
                    }
                }
            }
        }
        peerConnectionClient.iceConnectionStateChangeListener = this

        // Handles init on a call that is already ESTABLISHED. Only these two controllers are
        // started here; the stats controllers are gated by the listener above.
        startControllersIfAlreadyEstablished(call)
    }

    private fun startControllersIfAlreadyEstablished(call: Call) {
        if (call.state == CallState.ESTABLISHED) {
            lowOSOutputVolumeLevelWarningController?.start()
            missingMediaStreamWarningController?.start()
        }
    }

    override fun onCallQualityWarningEvent(callQualityWarningEvent: CallQualityWarningEvent) {
        // Posted through callbackHandler, so listeners run wherever that handler runs rather than
        // on the thread that raised the warning.
        callbackHandler.post {
            warningListeners.forEach {
                it.onCallQualityWarningEvent(callQualityWarningEvent)
            }
        }
    }

    override fun removeCallQualityWarningControllers() {
        rtcStatsListeningWarningControllers.clear()

        missingMediaStreamWarningController = null
        lowOSOutputVolumeLevelWarningController = null
    }

    override fun onIceConnectionStateChanged(newState: PeerConnection.IceConnectionState) {
        // Stored first so the stats gate sees the new state. Only the missing-media controller is
        // told about ICE changes.
        iceState = newState
        missingMediaStreamWarningController?.onIceConnectionStateChanged(newState)
    }

    companion object {
        const val WARNING_STATS_TAG = "QualityStatsWarning"
    }

    override fun removeCallQualityWarningEventListener(callQualityWarningEventListener: CallQualityWarningEventListener) {
        warningListeners.remove(callQualityWarningEventListener)
    }
}
