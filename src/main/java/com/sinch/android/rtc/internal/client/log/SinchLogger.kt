/*
 * Acts as a single logging hub: messages come in through its own LogSink methods, through d from
 * the HTTP client Logger, and through onLogMessage from WebRTC, and each is fanned out to the
 * registered sinks. There is at most one sink per tag, and while a SINCH_CLIENT sink is registered
 * the USER_CONTROLLER sink is skipped. Every access to the sink list synchronizes on that list.
 * The minimum level set here is pushed onto current sinks and onto each sink added later.
 */
package com.sinch.android.rtc.internal.client.log

import com.sinch.httpclient.Logger
import org.webrtc.Loggable
import org.webrtc.Logging

internal object SinchLogger : LogSink, Loggable, Logger {
  const val SINCH_CLIENT_SINK_TAG = "SINCH_CLIENT"
  const val TAG = "SinchLogger"
  const val USER_CONTROLLER_SINK_TAG = "USER_CONTROLLER"
  private val IGNORED_WEBRTC_LOG_MESSAGES =
    listOf(
      "UDP bind failed with error",
      "TCP bind failed with error",
      "TCP connect failed with error",
      "Tried to get DTMF sender from video sender",
      "Fix test",
      "Failed to create TURN client socket",
      "Binding error response: class=4 number=1 reason=Unauthorized",
      "Failed to send TURN message, error: 101",
      "Failed to send TURN message, error: 22",
      "UDP send of ",
      "Received TURN CreatePermission error response, code=403; pruned connection.",
      "Binding request timed out from 0.0.0.x",
      "Binding request timed out from 127.0.0",
    )
  private val sinks: MutableList<LogSink> = mutableListOf()
  /**
   * Starts at 1, so trace is below the level given to sinks by default.
   */
  private var defaultMinLogLevel = 1

  /**
   * LS_INFO and LS_VERBOSE both become trace (0); any other severity gives null, and onLogMessage
   * then drops the message.
   */
  private fun Logging.Severity.asSinchLogLevel(): Int? =
    when (this) {
      Logging.Severity.LS_INFO -> 0
      Logging.Severity.LS_WARNING -> 2
      Logging.Severity.LS_ERROR -> 3
      Logging.Severity.LS_VERBOSE -> 0
      else -> null
    }

  private fun getSinksToNotify(): List<LogSink> = sinks.ignoringUCSinkIfNeeded()

  /**
   * Looks up both tags in the whole sinks list, not in the receiver. For example, [SINCH_CLIENT,
   * USER_CONTROLLER] yields [SINCH_CLIENT], while [USER_CONTROLLER] alone is returned unchanged.
   */
  private fun List<LogSink>.ignoringUCSinkIfNeeded(): List<LogSink> {
    val clientSink = sinks.firstOrNull { it.tag == SINCH_CLIENT_SINK_TAG }
    if (clientSink != null) {
      val ucSink = sinks.firstOrNull { it.tag == USER_CONTROLLER_SINK_TAG }
      if (ucSink != null) {
        return this.filter { it.tag != USER_CONTROLLER_SINK_TAG }
      }
    }
    return this
  }

  /**
   * This is a substring match, so a message only has to contain an entry, not equal it.
   */
  private fun isIgnoredWebRTCMessage(message: String): Boolean =
    IGNORED_WEBRTC_LOG_MESSAGES.any {
      message.contains(it)
    }

  fun add(sink: LogSink) {
    synchronized(sinks) {
      // The warning is sent while the re-entrant lock is held and before the new sink is added, so
      // the new sink never receives it.
      val previousSink = sinks.firstOrNull { it.tag == sink.tag }
      if (previousSink != null) {
        sinks.remove(previousSink)
        warn(
          TAG,
          "Removed previous sink with tag ${sink.tag}. Only one sink with same tag is allowed",
        )
      }
      // This overwrites the level the sink was constructed with.
      sink.minLogLevel = defaultMinLogLevel
      sinks.add(sink)
    }
  }

  fun clear() {
    synchronized(sinks) {
      sinks.clear()
    }
  }

  override fun d(
    tag: String?,
    message: String?,
  ) {
    // Messages from d are logged at info (1).
    if (tag == null || message == null) {
      return
    }
    log(1, tag, message)
  }

  override fun error(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    // Delivery happens under the lock, so add and remove wait until every sink has been called.
    synchronized(sinks) {
      getSinksToNotify().forEach { sink ->
        sink.error(area, message, throwable)
      }
    }
  }

  override var minLogLevel: Int
    get() = defaultMinLogLevel
    set(minLevel) {
      synchronized(sinks) {
        sinks.forEach { it.minLogLevel = minLevel }
      }
      defaultMinLogLevel = minLevel
    }

  override val tag: String
    get() = TAG

  override fun info(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    synchronized(sinks) {
      getSinksToNotify().forEach { sink ->
        sink.info(area, message, throwable)
      }
    }
  }

  fun log(
    level: Int,
    area: String,
    message: String,
    throwable: Throwable? = null,
  ) {
    // Any other number is reported as an error under the area "Logging"; for example, level 5
    // becomes such an error.
    when (level) {
      3 -> error(area, message, throwable)
      1 -> info(area, message, throwable)
      0 -> trace(area, message, throwable)
      2 -> warn(area, message, throwable)
      else ->
        error(
          "Logging",
          "Got unexpected log message with level $level area: $area, message: $message",
          throwable,
        )
    }
  }

  override fun onLogMessage(
    message: String?,
    severity: Logging.Severity?,
    tag: String?,
  ) {
    if (severity == null) return
    val level = severity.asSinchLogLevel() ?: return
    if (tag == null || message == null) {
      return
    }
    // Known noisy WebRTC messages are dropped unless tracing is enabled
    var msg: String? = message
    // For example, a message containing "UDP send of " is dropped at the default minimum of 1 but
    // logged at minimum 0.
    if (isIgnoredWebRTCMessage(message) && minLogLevel != 0) {
      msg = null
    }

    msg?.let {
      // The tag gains a prefix, so tag "Foo" becomes area "webrtc_Foo".
      log(level, "webrtc_$tag", it)
    }
  }

  fun remove(sink: LogSink) {
    synchronized(sinks) {
      // The sink is removed by equality with the instance passed, not by its tag.
      sinks.remove(sink)
    }
  }

  override fun trace(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    synchronized(sinks) {
      getSinksToNotify().forEach { sink ->
        sink.trace(area, message, throwable)
      }
    }
  }

  override fun warn(
    area: String,
    message: String,
    throwable: Throwable?,
  ) {
    synchronized(sinks) {
      getSinksToNotify().forEach { sink ->
        sink.warn(area, message, throwable)
      }
    }
  }
}
