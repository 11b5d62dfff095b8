/*
 * Requests and releases transient voice-call focus through the pre-API-26 AudioManager calls,
 * which tie the request to its listener rather than to a request object.
 */
package com.sinch.android.rtc.internal.client.audio.focus

import android.media.AudioManager
import com.sinch.android.rtc.internal.client.log.SinchLogger

/**
 * Implementation of [AudioFocusController] for API levels below 26.
 */
internal class PreAndroid26AudioFocusController(
    private val audioManager: AudioManager,
) : AudioFocusController {

    /**
     * The same instance must reach both abandonAudioFocus and requestAudioFocus, because the older
     * API matches a release to its request by listener.
     */
    private val listener = LoggingAudioFocusChangeListener()

    override fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(listener)
    }

    override fun requestAudioFocus() {
        // A refusal is only logged; nothing is retried.
        if (audioManager.requestAudioFocus(
                listener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            ) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED
        ) {
            SinchLogger.warn(TAG, "Audio focus was not granted by the OS")
        }
    }

    companion object {
        const val TAG = "AudioFocusController"
    }
}
