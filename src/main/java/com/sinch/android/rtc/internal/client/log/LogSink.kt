/*
 * Declares a logging destination with four severity methods that take an area, a message and an
 * optional throwable, plus a settable minimum level and an identifying tag.
 */
package com.sinch.android.rtc.internal.client.log

internal interface LogSink {
  fun error(
    area: String,
    message: String,
    throwable: Throwable? = null,
  )

  fun info(
    area: String,
    message: String,
    throwable: Throwable? = null,
  )

  fun trace(
    area: String,
    message: String,
    throwable: Throwable? = null,
  )

  fun warn(
    area: String,
    message: String,
    throwable: Throwable? = null,
  )

  var minLogLevel: Int

  val tag: String
}
