/*
 * Holds the triggered state shared by warning controllers and forwards each event to the listener
 * given at construction. Subclasses decide when to call emitWarning, and a companion helper sizes
 * sample buffers from a time span and a polling interval.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventType
import kotlin.math.ceil

/**
 * Class for common properties and mechanics for all warning controllers.
 */
internal abstract class CallQualityWarningController(private val listener: CallQualityWarningEventListener) {
    var isInTriggeredState: Boolean = false
        private set

    internal fun emitWarning(callQualityWarningEvent: CallQualityWarningEvent) {
        // The state is updated before the listener runs, so a listener that reads
        // isInTriggeredState sees the new value; any type other than Trigger clears it.
        isInTriggeredState = callQualityWarningEvent.type == CallQualityWarningEventType.Trigger
        listener.onCallQualityWarningEvent(callQualityWarningEvent)
    }

    internal companion object {
        internal fun getBufferSize(statsCoveredTimeSpanMs: Double, webRTCStatsRequestIntervalMs: Long): Int {
            // Adding 0.5 before ceil rounds up. For example, 5000 ms over 1000 ms gives ceil(5.5)
            // = 6, and 4500 ms gives ceil(5.0) = 5.
            return ceil(statsCoveredTimeSpanMs / webRTCStatsRequestIntervalMs.toDouble() + 0.5).toInt()
        }
    }
}
