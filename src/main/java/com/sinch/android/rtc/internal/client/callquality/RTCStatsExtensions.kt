/*
 * Helpers for reading typed values out of WebRTC stats reports. The MediaStreamType overloads map
 * AUDIO to true and every other type to false. The lookup functions return the first entry whose
 * type string matches and whose kind matches that flag. The member getters return null when a
 * value is missing or has another boxed type.
 */
package com.sinch.android.rtc.internal.client.callquality

import com.sinch.android.rtc.callquality.MediaStreamType
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

internal fun RTCStatsReport.getInboundStats(mediaStreamType: MediaStreamType) =
    getInboundStats(mediaStreamType == MediaStreamType.AUDIO)

internal fun RTCStatsReport.getMediaSourceStats(mediaStreamType: MediaStreamType) =
    getMediaSourceStats(mediaStreamType == MediaStreamType.AUDIO)

internal fun RTCStatsReport.getRemoteInboundStats(mediaStreamType: MediaStreamType) =
    getRemoteInboundStats(mediaStreamType == MediaStreamType.AUDIO)

/**
 * Returns the first match in the report map's iteration order, or null when nothing matches. The
 * associate step rebuilds a map with the same unique keys.
 */
internal fun RTCStatsReport.getInboundStats(isAudio: Boolean = true): RTCStats? = statsMap.entries
    .filter { it.value.type == "inbound-rtp" && it.value.areAudioTrackStats == isAudio }
    .associate { it.key to it.value }.values.firstOrNull()

internal fun RTCStatsReport.getMediaSourceStats(isAudio: Boolean = true): RTCStats? = statsMap.entries
    .filter { it.value.type == "media-source" && it.value.areAudioTrackStats == isAudio }
    .associate { it.key to it.value }.values.firstOrNull()

internal fun RTCStatsReport.getRemoteInboundStats(isAudio: Boolean = true): RTCStats? = statsMap.entries
    .filter { it.value.type == "remote-inbound-rtp" && it.value.areAudioTrackStats == isAudio }
    .associate { it.key to it.value }.values.firstOrNull()

/**
 * Anything without kind "audio" counts as non-audio, including stats with no kind member, so the
 * isAudio=false lookups can match it.
 */
internal val RTCStats.areAudioTrackStats: Boolean
    get() = members["kind"] == "audio"

/**
 * Converts microseconds to milliseconds by truncating: 1,234,567.0 µs gives 1234 ms.
 */
internal val RTCStats.timestampMs: Long
    get() = timestampUs.toLong() / 1000

/**
 * A safe cast gives null instead of converting, so a value stored as Long reads as null here.
 */
internal fun RTCStats.getIntStatValue(name: String): Int? = members[name] as? Int
internal fun RTCStats.getLongStatValue(name: String): Long? = members[name] as? Long
internal fun RTCStats.getDoubleStatValue(name: String): Double? = members[name] as? Double
