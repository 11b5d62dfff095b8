/*
 * Requests and releases transient audio focus for voice calls through the API 26+
 * AudioFocusRequest interface. requestAudioFocus builds a request with voice-communication speech
 * attributes and a logging listener, then stores it and asks the AudioManager for focus.
 * abandonAudioFocus hands that same stored request back and clears it; with nothing stored it does
 * nothing.
 */
package com.sinch.android.rtc.internal.client.audio.focus

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.sinch.android.rtc.internal.client.log.SinchLogger

/**
 * Implementation of [AudioFocusController] for API level 26 and above.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class Android26AudioFocusController(
    private val audioManager: AudioManager,
    private val audioFocusRequestBuilder: AudioFocusRequest.Builder,
    private val audioAttributesBuilder: AudioAttributes.Builder,
) : AudioFocusController {
    /**
     * The request built by the last requestAudioFocus call; abandonAudioFocusRequest has to be
     * given this same object, so it is kept until abandon clears it.
     */
    private var ongoingRequest: AudioFocusRequest? = null

    private val listener = LoggingAudioFocusChangeListener()

    override fun abandonAudioFocus() {
        val request = ongoingRequest ?: return

        audioManager.abandonAudioFocusRequest(request)

        ongoingRequest = null
    }

    override fun requestAudioFocus() {
        // The request is stored before the OS answers, so a refused request is still passed to
        // abandon later. A second call reuses the injected builders and replaces the stored
        // request.
        ongoingRequest = audioFocusRequestBuilder
            .setFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                audioAttributesBuilder
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            .setOnAudioFocusChangeListener(listener)
            .build()
            .also {
                if (audioManager.requestAudioFocus(it) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    SinchLogger.warn(TAG, "Audio focus was not granted by the OS")
                }
            }
    }
    companion object Companion {
        const val TAG = "AudioFocusController"
    }
}
