/*
 * Feeds the same reports, one second apart, to an inbound and an outbound zero-level controller,
 * with the stream handler choosing the received or the captured audio entry. The inbound
 * controller gets each report twice to show that a repeat adds nothing.
 */
package com.sinch.android.rtc.internal.client.callquality.warning.audiolevel.zero;

import static com.sinch.android.rtc.internal.client.callquality.RtcStats.report;
import static com.sinch.android.rtc.internal.client.callquality.RtcStats.stats;
import static org.junit.Assert.assertEquals;

import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.webrtc.RTCStatsReport;

public class ZeroAudioLevelWarningControllerTest {
    private final List<String> events = new ArrayList<>();

    /** Inbound audio at level inbound and captured audio at level outbound, both at timestampMs. */
    private static RTCStatsReport levels(long timestampMs, double inbound, double outbound) {
        return report(stats(timestampMs, "inbound-rtp", "audio", "audioLevel", inbound),
                stats(timestampMs, "media-source", "audio", "audioLevel", outbound));
    }

    @Test
    public void silenceOverTheWholeWindowWarnsUntilSoundComesBack() {
        // 1000 ms between reports: a 2 s window holds 3 samples.
        ZeroAudioLevelWarningController inbound = new ZeroAudioLevelWarningController(
                event -> events.add("in " + event), 1000, new InboundZeroAudioLevelStreamHandler());
        ZeroAudioLevelWarningController outbound = new ZeroAudioLevelWarningController(
                event -> events.add("out " + event), 1000, new OutboundZeroAudioLevelStreamHandler());

        // Inbound is zero at 1, 2 and 3 s, so it triggers when its window first fills, and 0.3 at
        // 5 s recovers it. Outbound is zero from 2 s, so it triggers at 4 s. Neither the inbound
        // window 0, 0.3, 0 at 6 s nor the still-silent outbound raises anything more.
        double[][] samples = {{0.0, 0.2}, {0.0, 0.0}, {0.0, 0.0}, {0.0, 0.0}, {0.3, 0.0}, {0.0, 0.0}};
        for (int i = 0; i < samples.length; i++) {
            RTCStatsReport report = levels(1000L * (i + 1), samples[i][0], samples[i][1]);
            inbound.onNewRTCStatsAvailable(report);
            outbound.onNewRTCStatsAvailable(report);
            inbound.onNewRTCStatsAvailable(report); // a repeated report adds no sample
        }

        assertEquals(Arrays.asList(
                "in ZeroInboundAudioLevelWarningEvent(Trigger)",
                "out ZeroOutboundAudioLevelWarningEvent(Trigger)",
                "in ZeroInboundAudioLevelWarningEvent(Recover)"), events);
    }
}
