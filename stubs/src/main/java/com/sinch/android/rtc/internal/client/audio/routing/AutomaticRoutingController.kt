/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal.client.audio.routing,
 * not served by the registries here): picks the call's audio device by itself while running.
 */
package com.sinch.android.rtc.internal.client.audio.routing

import com.sinch.android.rtc.AudioController

internal interface AutomaticRoutingController {
    fun start(config: AudioController.AudioRoutingConfig)
    fun stop()
    fun isRunning(): Boolean
}
