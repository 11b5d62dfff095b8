/*
 * Forwards log calls to a set of SinchLogCallback listeners, dropping those below the minimum
 * level. Each of the four severity methods passes a fixed number to one shared helper, which maps
 * it to an Android log priority and calls every listener twice, once with the throwable and once
 * without it.
 */
package com.sinch.android.rtc.internal.client.log

import android.util.Log
import com.sinch.android.rtc.SinchLogCallback

internal class SinchLogCallbackSink(
  private val listeners: Set<SinchLogCallback>,
  override val tag: String,
  minLevel: Int = 1,
) : LogSink {
  override var minLogLevel: Int = minLevel

  private fun notifyWithLevel(
    level: Int,
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    // Levels at or above the minimum pass; with the default minimum of 1, trace (0) is dropped
    // while info, warn and error are delivered.
    if (minLogLevel <= level) {
      val androidLogLevel = toAndroidLogLevel(level)
      listeners.forEach {
        it.onLogMessage(androidLogLevel, area, message, throwable)
        it.onLogMessage(androidLogLevel, area, message)
      }
    }
  }

  // Sinch levels: 0 trace, 1 info, 2 warn, 3 error
  private fun toAndroidLogLevel(level: Int) =
    when (level) {
      3 -> Log.ERROR
      1 -> Log.INFO
      0 -> Log.VERBOSE
      2 -> Log.WARN
      else -> Log.INFO
    }

  override fun error(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    notifyWithLevel(3, area, message, throwable)
  }

  override fun info(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    notifyWithLevel(1, area, message, throwable)
  }

  override fun trace(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    notifyWithLevel(0, area, message, throwable)
  }

  override fun warn(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    notifyWithLevel(2, area, message, throwable)
  }
}
