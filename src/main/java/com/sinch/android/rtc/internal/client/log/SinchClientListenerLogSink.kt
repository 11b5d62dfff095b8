package com.sinch.android.rtc.internal.client.log

import com.sinch.android.rtc.SinchClientListener

/**
 * Log sink forwarding log messages to the client listeners.
 * Levels: 0 trace, 1 info, 2 warn, 3 error.
 */
internal class SinchClientListenerLogSink (
    private val listeners:Set<SinchClientListener>,
    override var minLogLevel: Int = 1
) : LogSink {

    override val tag: String = SinchLogger.SINCH_CLIENT_SINK_TAG

    override fun info(area: String, message: String, throwable: Throwable?) {
        notifyWithLevel(1, area, message, throwable)
    }

    override fun error(area: String, message: String, throwable: Throwable?) {
        notifyWithLevel(3, area, message, throwable)
    }

    override fun warn(area: String, message: String, throwable: Throwable?) {
        notifyWithLevel(2, area, message, throwable)
    }

    override fun trace(area: String, message: String, throwable: Throwable?) {
        notifyWithLevel(0, area, message, throwable)
    }

    private fun notifyWithLevel(
        level: Int,
        area: String,
        message: String,
        throwable: Throwable?) {
        // Filtering is inclusive, so with the default minLogLevel of 1, trace messages at level 0
        // are dropped and info, warn and error pass. Because minLogLevel is a var, the filter can
        // be changed at runtime.
        if (minLogLevel <= level) {
            val androidLogLevel = toAndroidLogLevel(level)
            for (listener in listeners) {
                // Each listener receives both onLogMessage overloads for every message, first the
                // one with the throwable and then the one without it.
                listener.onLogMessage(androidLogLevel, area, message, throwable)
                listener.onLogMessage(androidLogLevel, area, message)
            }
        }
    }

    /**
     * The else branch is never reached from this class, because each public method passes a fixed
     * level from 0 to 3.
     */
    private fun toAndroidLogLevel(level: Int) = when (level) {
        0 -> android.util.Log.VERBOSE
        1 -> android.util.Log.INFO
        2 -> android.util.Log.WARN
        3 -> android.util.Log.ERROR
        else -> android.util.Log.INFO
    }
}
