/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal, not served by the
 * registries here): AudioManager.setCommunicationDevice without its exception for a device that
 * cannot be used for communication.
 */
package com.sinch.android.rtc.internal

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.sinch.android.rtc.internal.client.log.SinchLogger

/**
 * Returns false, and logs, when the OS refuses the device or throws for it.
 */
@RequiresApi(Build.VERSION_CODES.S)
internal fun AudioManager.setCommunicationDeviceSafe(device: AudioDeviceInfo): Boolean =
    try {
        setCommunicationDevice(device)
    } catch (e: IllegalArgumentException) {
        SinchLogger.warn("AudioManager", "setCommunicationDevice failed for device type ${device.type}", e)
        false
    }
