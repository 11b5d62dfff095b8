/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal.client.audio.routing,
 * not served by the registries here): tells whether the phone is held near the ear.
 */
package com.sinch.android.rtc.internal.client.audio.routing

internal interface ProximitySensor {
    var onSensorStateChangedListener: () -> Unit
    fun isInNearState(): Boolean
    fun start()
    fun stop()
}
