/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal.client.audio, not served
 * by the registries here): names of audio device types and sensor details for the log.
 */
package com.sinch.android.rtc.internal.client.audio

import android.hardware.Sensor
import android.media.AudioDeviceInfo
import com.sinch.android.rtc.internal.client.log.SinchLogger

internal object AudioUtils {
    private const val TAG = "AudioUtils"

    fun rawAudioDeviceTypeToString(type: Int): String =
        when (type) {
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "TYPE_BUILTIN_EARPIECE"
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "TYPE_BUILTIN_SPEAKER"
            AudioDeviceInfo.TYPE_WIRED_HEADSET -> "TYPE_WIRED_HEADSET"
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "TYPE_WIRED_HEADPHONES"
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "TYPE_BLUETOOTH_SCO"
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "TYPE_BLUETOOTH_A2DP"
            AudioDeviceInfo.TYPE_BLE_HEADSET -> "TYPE_BLE_HEADSET"
            AudioDeviceInfo.TYPE_BLE_SPEAKER -> "TYPE_BLE_SPEAKER"
            AudioDeviceInfo.TYPE_USB_HEADSET -> "TYPE_USB_HEADSET"
            AudioDeviceInfo.TYPE_HEARING_AID -> "TYPE_HEARING_AID"
            else -> "TYPE_UNKNOWN($type)"
        }

    fun logSensorInfo(sensor: Sensor) {
        SinchLogger.info(
            TAG,
            "Sensor: name=${sensor.name}, vendor=${sensor.vendor}, type=${sensor.stringType}, " +
                "maximumRange=${sensor.maximumRange}, resolution=${sensor.resolution}"
        )
    }
}
