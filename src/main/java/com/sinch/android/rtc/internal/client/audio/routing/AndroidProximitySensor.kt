/*
 * Tracks whether the default proximity sensor reads near, for the routing controller. start looks
 * up the sensor and registers this object for its readings. Each reading updates the stored
 * near/far state and then calls onSensorStateChangedListener. stop unregisters and forgets the
 * sensor but keeps the last state. The non-null sensor field doubles as the started flag.
 */
package com.sinch.android.rtc.internal.client.audio.routing

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.sinch.android.rtc.internal.client.audio.AudioUtils
import com.sinch.android.rtc.internal.client.log.SinchLogger

internal class AndroidProximitySensor(private val sensorManager: SensorManager) : ProximitySensor,
    SensorEventListener {

    /**
     * No-op by default; called after every reading, even when the near/far state did not change.
     */
    override var onSensorStateChangedListener: () -> Unit = {}

    private var proximitySensor: Sensor? = null

    override fun isInNearState(): Boolean = lastStateReportIsNear

    /**
     * Starts false, so before the first reading, or without a sensor, the device counts as far.
     */
    private var lastStateReportIsNear = false

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Values of zero or below only produce a warning; readings are still used.
        if (accuracy <= 0) {
            // Accuracy is unreliable; only a warning is logged.
            SinchLogger.warn(TAG, "The values returned by this sensor cannot be trusted")
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return

        // Readings that arrive after stop cleared the sensor are dropped.
        val proximitySensorSafe = proximitySensor ?: return

        // Near when the reading is below the sensor's maximumRange. Example: maximumRange 5,
        // reading 0 gives near; reading 5 gives far.
        lastStateReportIsNear =
            if (event.values[0] < proximitySensorSafe.maximumRange) {
                SinchLogger.trace(TAG, "Proximity sensor reports NEAR state")

                true
            } else {
                SinchLogger.trace(TAG, "Proximity sensor reports FAR state")

                false
            }

        SinchLogger.trace(
            TAG, "onSensorChanged: accuracy= ${event.accuracy} " +
                    "timestamp=${event.timestamp}, " +
                    "distanceCm=${event.values[0]}"
        )

        onSensorStateChangedListener.invoke()
    }

    override fun start() {

        // A stored sensor means start already ran.
        if (proximitySensor != null) {
            SinchLogger.warn(TAG, "Ignoring start on already started proximity sensor")
            return
        }

        // When the device has no proximity sensor the field stays null, so a later start looks
        // again.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

        val proximitySensorSafe = proximitySensor

        if (proximitySensorSafe == null) {
            SinchLogger.error(
                TAG,
                "Starting proximity sensor failed. Proximity sensor is not supported on this device."
            )
            return
        }

        AudioUtils.logSensorInfo(proximitySensorSafe)

        sensorManager.registerListener(this, proximitySensorSafe, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun stop() {
        if (proximitySensor != null) {
            // Unregisters this listener from every sensor, not only the proximity one.
            sensorManager.unregisterListener(this)
        }

        proximitySensor = null
    }

    companion object {
        private const val TAG = "AndroidProximitySensor"
    }
}
