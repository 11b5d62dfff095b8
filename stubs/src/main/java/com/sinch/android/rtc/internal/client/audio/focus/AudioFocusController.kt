/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal.client.audio.focus, not
 * served by the registries here): takes and gives back audio focus for a call.
 */
package com.sinch.android.rtc.internal.client.audio.focus

internal interface AudioFocusController {
    fun requestAudioFocus()
    fun abandonAudioFocus()
}
