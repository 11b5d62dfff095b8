package com.sinch.android.rtc.internal.client.callquality;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

/** Builds WebRTC stats reports for tests through the public constructors. */
public final class RtcStats {

    private RtcStats() {
    }

    /** One stats entry: kind is "audio", "video" or null; members come as name, value pairs. */
    public static RTCStats stats(long timestampMs, String type, String kind, Object... members) {
        Map<String, Object> map = new HashMap<>();
        if (kind != null) {
            map.put("kind", kind);
        }
        for (int i = 0; i < members.length; i += 2) {
            map.put((String) members[i], members[i + 1]);
        }
        return new RTCStats(timestampMs * 1000, type, type + "-" + kind, map);
    }

    public static RTCStatsReport report(RTCStats... stats) {
        Map<String, RTCStats> map = new LinkedHashMap<>();
        long timestampUs = 0;
        for (RTCStats entry : stats) {
            map.put(entry.getId(), entry);
            timestampUs = (long) entry.getTimestampUs();
        }
        return new RTCStatsReport(timestampUs, map);
    }
}
