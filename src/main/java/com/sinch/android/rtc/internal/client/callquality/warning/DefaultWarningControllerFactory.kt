/*
 * Builds the warning controllers for a call from a listener and, where needed, an executor or the
 * stats polling interval. The Android Context captured at construction goes only to the low OS
 * output volume controller. The RTC stats method returns ten listeners that the caller feeds with
 * raw stats reports. Only the audio level controllers get the polling interval. The jitter and
 * packet loss controllers use the buffered base class's fixed defaults, so their sample window is
 * counted in reports, not in milliseconds.
 */
package com.sinch.android.rtc.internal.client.callquality.warning

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.sinch.android.rtc.callquality.MediaStreamType
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener
import com.sinch.android.rtc.internal.client.callquality.RawRTCStatsListener
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant.ConstantAudioLevelWarningController
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant.InboundConstantAudioLevelStreamHandler
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant.OutboundConstantAudioLevelStreamHandler
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero.InboundZeroAudioLevelStreamHandler
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero.OutboundZeroAudioLevelStreamHandler
import com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero.ZeroAudioLevelWarningController
import java.util.concurrent.ScheduledExecutorService

/**
 * Class for creating all exist warning controllers
 */
internal class DefaultWarningControllerFactory(private val context: Context) : WarningControllerFactory {

    /**
     * The caller's ScheduledExecutorService is passed straight through to the
     * MissingMediaStreamWarningController; no executor is created here.
     */
    override fun createIceConnectionWarningController(listener: CallQualityWarningEventListener,
                                                      executorService: ScheduledExecutorService):
                                                        MissingMediaStreamWarningController {
        return MissingMediaStreamWarningController(listener, executorService)
    }

    override fun createLowOSOutputVolumeLevelWarningController(listener: CallQualityWarningEventListener): LowOSOutputVolumeLevelWarningController {
        // The Handler is supplied as a lambda rather than an instance, and every invocation of
        // that lambda builds a new Handler bound to the main looper.
        return LowOSOutputVolumeLevelWarningController(listener,
                { Handler(Looper.getMainLooper()) },
                context
                )
    }

    /**
     * Each audio level controller pairs the interval with its own inbound or outbound stream
     * handler, giving one constant-level and one zero-level controller per direction. The jitter,
     * RTT and packet loss controllers are created once for audio and once for video. Each one
     * reads only its own media type from a report and keeps its own triggered state, so a Trigger
     * for audio never suppresses one for video.
     */
    override fun createRTCStatsListenersControllers(listener: CallQualityWarningEventListener,
                                                    rtcStatsRequestIntervalMs: Long): List<RawRTCStatsListener> {
        val audioType = MediaStreamType.AUDIO
        val videoType = MediaStreamType.VIDEO

        return listOf(
                ConstantAudioLevelWarningController(
                        listener,
                        rtcStatsRequestIntervalMs,
                        InboundConstantAudioLevelStreamHandler()),
                ConstantAudioLevelWarningController(
                        listener,
                        rtcStatsRequestIntervalMs,
                        OutboundConstantAudioLevelStreamHandler()),
                ZeroAudioLevelWarningController(
                        listener,
                        rtcStatsRequestIntervalMs,
                        InboundZeroAudioLevelStreamHandler()),
                ZeroAudioLevelWarningController(
                        listener,
                        rtcStatsRequestIntervalMs,
                        OutboundZeroAudioLevelStreamHandler()),

                HighInboundJitterWarningController(listener, audioType),
                HighInboundJitterWarningController(listener, videoType),
                HighRemoteInboundRTTWarningController(listener, audioType),
                HighRemoteInboundRTTWarningController(listener, videoType),
                HighInboundPacketLossController(listener, audioType),
                HighInboundPacketLossController(listener, videoType)
        )
    }
}
