/*
 * Turns the audio focus change codes that AudioManager delivers into their constant names and
 * writes them to the trace log. Each focus controller registers its own instance as its focus
 * listener. The listener only logs, so a focus gain or loss seen here triggers no other action in
 * these classes.
 */
package com.sinch.android.rtc.internal.client.audio.focus

import android.media.AudioManager
import com.sinch.android.rtc.internal.client.log.SinchLogger

internal class LoggingAudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        // Any code outside the seven listed constants is logged as AUDIOFOCUS_INVALID rather than
        // failing.
        val focusChangeString = when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                "AUDIOFOCUS_GAIN_TRANSIENT"
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> {
                "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                "AUDIOFOCUS_GAIN"
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                "AUDIOFOCUS_LOSS"
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                "AUDIOFOCUS_LOSS_TRANSIENT"
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
            }
            else -> "AUDIOFOCUS_INVALID"
        }

        // Logged at trace level for every change, including gains and losses alike.
        SinchLogger.trace(
            TAG,
            "Audio focus change observed, current state: $focusChangeString"
        )
    }

    companion object {
        const val TAG = "LoggingAudioFocusController"
    }
}
