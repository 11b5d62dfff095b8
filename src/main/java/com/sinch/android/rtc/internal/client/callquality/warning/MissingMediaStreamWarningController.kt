/*
 * Warns when the ICE connection has not been CONNECTED for a grace period after a call is
 * established, and reports recovery once it is connected again. ICE state updates are always
 * recorded, but they only schedule a check while active. Start sets active on call establishment,
 * and stop clears it on call end. Each check runs on the given executor, replaces any pending one,
 * and reads the state as it stands when the check runs.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.MissingMediaStreamWarningEvent
import com.sinch.android.rtc.internal.client.callquality.IceConnectionStateChangeListener
import com.sinch.android.rtc.internal.client.log.SinchLogger

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import org.webrtc.PeerConnection

internal class MissingMediaStreamWarningController(
    listener: CallQualityWarningEventListener,
    private val executorService: ScheduledExecutorService
) : CallQualityWarningController(listener),
    IceConnectionStateChangeListener,
    CallListener {

    /**
     * At most one check is pending at a time. Scheduling a new one or stopping cancels it without
     * interrupting a check that is already running.
     */
    private var stateCheckFuture: ScheduledFuture<*>? = null

    var currentIceState: PeerConnection.IceConnectionState? = null
        private set

    var isActive: Boolean = false
        private set

    private fun performStateCheck() {
        val state = currentIceState
        val warningEvent: MissingMediaStreamWarningEvent =
            if (state != PeerConnection.IceConnectionState.CONNECTED && !isInTriggeredState) {
                MissingMediaStreamWarningEvent(CallQualityWarningEventType.Trigger)
            } else if (state == PeerConnection.IceConnectionState.CONNECTED && isInTriggeredState) {
                MissingMediaStreamWarningEvent(CallQualityWarningEventType.Recover)
            } else {
                return
            }
        emitWarning(warningEvent)
    }

    private fun scheduleStateCheck() {
        stateCheckFuture?.cancel(false)
        // Recovery is checked at once, a missing connection only after a grace period
        val timeout = if (currentIceState == PeerConnection.IceConnectionState.CONNECTED) {
            0L
        } else {
            // For example, CHECKING at 0 ms schedules a check for 2000 ms. CONNECTED at 500 ms
            // then cancels it and checks at once, so no warning is raised.
            WARNING_EMISSION_DELAY_MS
        }
        try {
            stateCheckFuture = executorService.schedule(
                Runnable { performStateCheck() },
                timeout,
                TimeUnit.MILLISECONDS
            )
        } catch (error: Exception) {
            // Scheduling fails, for instance, once the executor has been shut down. The state
            // change is then only logged and no check runs.
            SinchLogger.warn(TAG, "Failed to schedule the ICE state check", error)
            return
        }
    }

    private fun stop() {
        isActive = false
        stateCheckFuture?.cancel(false)
    }

    override fun onCallAnswered(call: Call) { }

    override fun onCallEnded(call: Call) {
        stop()
    }

    override fun onCallEstablished(call: Call) {
        start()
    }

    override fun onCallProgressing(call: Call) { }

    override fun onIceConnectionStateChanged(newState: PeerConnection.IceConnectionState) {
        currentIceState = newState
        if (isActive) {
            scheduleStateCheck()
        }
    }

    fun start() {
        isActive = true
        scheduleStateCheck()
    }

    companion object {
        const val WARNING_EMISSION_DELAY_MS = 2000L
        private val TAG = MissingMediaStreamWarningController::class.java.simpleName
    }
}
