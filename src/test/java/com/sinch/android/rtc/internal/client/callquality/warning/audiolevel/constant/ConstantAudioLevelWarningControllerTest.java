/*
 * Feeds the same reports, ten seconds apart, to an inbound and an outbound constant-level
 * controller. Each report holds a received audio level (inbound-rtp) and a captured one
 * (media-source), and the stream handler decides which one a controller reads.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.constant;

import static com.sinch.android.rtc.internal.client.callquality.RtcStats.report;
import static com.sinch.android.rtc.internal.client.callquality.RtcStats.stats;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.webrtc.RTCStatsReport;

public class ConstantAudioLevelWarningControllerTest {
    private final List<String> events = new ArrayList<>();

    private static RTCStatsReport levels(long timestampMs, double inbound, double outbound) {
        return report(stats(timestampMs, "inbound-rtp", "audio", "audioLevel", inbound),
                stats(timestampMs, "media-source", "audio", "audioLevel", outbound));
    }

    @Test
    public void levelThatBarelyVariesOverTheWindowWarnsUntilItVaries() {
        // 10 s between reports: the 20 s window holds 3 samples.
        ConstantAudioLevelWarningController inbound = new ConstantAudioLevelWarningController(
                event -> events.add("in " + event), 10000, new InboundConstantAudioLevelStreamHandler());
        ConstantAudioLevelWarningController outbound = new ConstantAudioLevelWarningController(
                event -> events.add("out " + event), 10000, new OutboundConstantAudioLevelStreamHandler());

        // Inbound reads 0.30, 0.301 and 0.302, barely varying, so it triggers once its window
        // fills at 30 s, and 0.6 at 50 s recovers it. Outbound is 0.2 at 30, 40 and 50 s, so it
        // triggers at 50 s, just after the inbound Recover, and 60 s changes neither.
        double[][] samples = {{0.30, 0.1}, {0.301, 0.5}, {0.302, 0.2}, {0.301, 0.2}, {0.6, 0.2}, {0.1, 0.2}};
        for (int i = 0; i < samples.length; i++) {
            RTCStatsReport report = levels(10000L * (i + 1), samples[i][0], samples[i][1]);
            inbound.onNewRTCStatsAvailable(report);
            outbound.onNewRTCStatsAvailable(report);
        }

        assertEquals(Arrays.asList(
                "in ConstantInboundAudioLevelWarningEvent(Trigger)",
                "in ConstantInboundAudioLevelWarningEvent(Recover)",
                "out ConstantOutboundAudioLevelWarningEvent(Trigger)"), events);
    }
}
