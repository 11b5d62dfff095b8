/*
 * Raises a low-volume warning while the voice-call stream's volume sits in the bottom quarter of
 * its range, and a recovery once it rises back. When a call is established, start registers a
 * content observer on system settings and checks at once. Each later settings change reruns the
 * check on the handler's thread, and ending the call unregisters the observer. Trigger and recover
 * both depend on isInTriggeredState from the base class, so repeated low or normal readings send
 * nothing new.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings

import androidx.annotation.VisibleForTesting

import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import com.sinch.android.rtc.callquality.warnings.LowOSOutputVolumeLevel
import com.sinch.android.rtc.internal.client.log.SinchLogger

internal class LowOSOutputVolumeLevelWarningController(
    val listener: CallQualityWarningEventListener,
    val handlerFactory: () -> Handler,
    private val context: Context
) : CallQualityWarningController(listener), CallListener {

    private val audioManager by lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    @VisibleForTesting
    internal val observer = object : ContentObserver(handlerFactory()) {
        override fun onChange(selfChange: Boolean) {
            checkVolumeLevel()
        }
    }

    private fun checkVolumeLevel() {
        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        val minVolume =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL)
            } else {
                // Below API level P no minimum is queried, so 1 is taken as the lowest volume.
                1
            }
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
        // Normalises the volume into the stream's range. With min 1 and max 5, a volume of 1 gives
        // 0.0 and triggers, while 2 gives exactly 0.25 and counts as normal.
        if ((currentVolume - minVolume).toDouble() / (maxVolume - minVolume) < VOLUME_LEVEL_THRESHOLD_FACTOR) {
            if (isInTriggeredState) {
                return
            }
            emitWarning(LowOSOutputVolumeLevel(CallQualityWarningEventType.Trigger))
        } else {
            if (isInTriggeredState) {
                emitWarning(LowOSOutputVolumeLevel(CallQualityWarningEventType.Recover))
            }
            return
        }
    }

    private fun stop() {
        // Failures to unregister are only logged, so ending a call does not throw from here.
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (e: Exception) {
            SinchLogger.warn(TAG, "Exception (handled gracefully) while unregistering content resolver", e)
        }
    }

    override fun onCallAnswered(call: Call) { }

    override fun onCallEnded(call: Call) {
        stop()
    }

    override fun onCallEstablished(call: Call) {
        start()
    }

    override fun onCallProgressing(call: Call) { }

    fun start() {
        try {
            context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        } catch (e: Exception) {
            SinchLogger.warn(TAG, "Exception (handled gracefully) while registering content resolver", e)
        }
        // Checks immediately so that a volume already low when the call is established is reported
        // without waiting for a settings change.
        checkVolumeLevel()
    }

    companion object {
        /**
         * Fraction of the min-to-max volume range below which the warning triggers.
         */
        @VisibleForTesting
        internal const val VOLUME_LEVEL_THRESHOLD_FACTOR = 0.25
        const val TAG = "StreamVolumeController"
    }
}
