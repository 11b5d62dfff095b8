/*
 * Creates the warning controllers: the volume controller from a listener, the ICE-state controller
 * with an executor for its delayed checks, and a list of stats-driven controllers given the stats
 * request interval in milliseconds.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener

import java.util.concurrent.ScheduledExecutorService

internal interface WarningControllerFactory {
    fun createLowOSOutputVolumeLevelWarningController(
        listener: CallQualityWarningEventListener
    ): LowOSOutputVolumeLevelWarningController

    fun createIceConnectionWarningController(
        listener: CallQualityWarningEventListener,
        executorService: ScheduledExecutorService
    ): MissingMediaStreamWarningController

    fun createRTCStatsListenersControllers(
        listener: CallQualityWarningEventListener,
        rtcStatsRequestIntervalMs: Long
    ): List<RawRTCStatsListener>
}
