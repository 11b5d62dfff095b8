/*
 * Feeds four call-quality warning controllers hand-built stats reports or ICE state changes, and
 * checks in order the Trigger and Recover events they pass to one shared listener. Reports come
 * from RtcStats, whose entry id is the type plus the kind. An audio entry and a video entry of one
 * type therefore sit side by side, and each controller must read only its own stream. The
 * missing-stream test runs on a ManualExecutor, whose scheduled tasks expose their delay and run
 * only when the test calls runScheduled.
 */
package com.sinch.android.rtc.internal.client.callquality.warning;

import static com.sinch.android.rtc.internal.client.callquality.RtcStats.report;
import static com.sinch.android.rtc.internal.client.callquality.RtcStats.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.FakeCall;
import com.sinch.android.rtc.callquality.MediaStreamType;
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEvent;
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener;
import com.sinch.android.rtc.internal.ManualExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.RTCStatsReport;

@RunWith(RobolectricTestRunner.class)
public class WarningControllersTest {
    private final List<CallQualityWarningEvent> events = new ArrayList<>();
    private final CallQualityWarningEventListener listener = events::add;

    private List<String> received() {
        List<String> names = new ArrayList<>();
        for (CallQualityWarningEvent event : events) {
            names.add(event.toString());
        }
        return names;
    }

    private static RTCStatsReport inbound(long timestampMs, Object... audioMembers) {
        // Every report also carries video stats with a high jitter, which an audio controller skips.
        return report(stats(timestampMs, "inbound-rtp", "audio", audioMembers),
                stats(timestampMs, "inbound-rtp", "video", "jitter", 0.5));
    }

    @Test
    public void jitterWarningNeedsThreeHighSamplesOfTheLastFour() {
        HighInboundJitterWarningController controller =
                new HighInboundJitterWarningController(listener, MediaStreamType.AUDIO);

        // Taking 0.045 s as high and 0.010 s as low, the samples at 1000, 2000 and 3000 are high,
        // high, low, only two high, so nothing fires. Had the repeated 2000 report counted, the
        // last four would be high, high, high, low.
        controller.onNewRTCStatsAvailable(inbound(1000, "jitter", 0.045));
        controller.onNewRTCStatsAvailable(inbound(2000, "jitter", 0.045));
        controller.onNewRTCStatsAvailable(inbound(2000, "jitter", 0.045)); // repeated report: not a new sample
        controller.onNewRTCStatsAvailable(inbound(3000, "jitter", 0.010));
        assertTrue(received().toString(), events.isEmpty());

        // The last four samples are now 1000 high, 2000 high, 3000 low and 4000 high, three of
        // four, so the Trigger is expected here; the low samples at 6000 and 7000 lead to the
        // Recover.
        controller.onNewRTCStatsAvailable(inbound(4000, "jitter", 0.045));
        controller.onNewRTCStatsAvailable(inbound(5000, "jitter", 0.045));
        controller.onNewRTCStatsAvailable(inbound(6000, "jitter", 0.010));
        controller.onNewRTCStatsAvailable(inbound(7000, "jitter", 0.010));

        assertEquals(Arrays.asList("HighInboundJitterWarningEvent(AUDIO, Trigger)",
                "HighInboundJitterWarningEvent(AUDIO, Recover)"), received());
    }

    @Test
    public void packetLossIsJudgedOnPacketsSinceTheLastNewerReport() {
        HighInboundPacketLossController controller =
                new HighInboundPacketLossController(listener, MediaStreamType.AUDIO);

        // The first report only sets the starting counters. After it, 2000 and 3000 each bring 100
        // packets received with 5 lost, and 4000 brings 100 with none lost.
        controller.onNewRTCStatsAvailable(inbound(1000, "packetsReceived", 1000L, "packetsLost", 0));
        controller.onNewRTCStatsAvailable(inbound(2000, "packetsReceived", 1100L, "packetsLost", 5));
        controller.onNewRTCStatsAvailable(inbound(3000, "packetsReceived", 1200L, "packetsLost", 10));
        // A late report must not move the counters it is compared with.
        controller.onNewRTCStatsAvailable(inbound(2500, "packetsReceived", 1290L, "packetsLost", 5));
        // This is compared with the 3000 report, not the late 2500 one, giving 100 received and 0
        // lost; 1290 and 5 as the baseline would give 10 received with 5 lost.
        controller.onNewRTCStatsAvailable(inbound(4000, "packetsReceived", 1300L, "packetsLost", 10));
        assertTrue(received().toString(), events.isEmpty());

        // Another 100 received with 5 lost; only after this third lossy interval does the test
        // expect the Trigger.
        controller.onNewRTCStatsAvailable(inbound(5000, "packetsReceived", 1400L, "packetsLost", 15));
        assertEquals(Arrays.asList("HighInboundPacketLossWarningEvent(AUDIO, Trigger)"), received());

        // 100 received with none lost, after which the Recover is expected.
        controller.onNewRTCStatsAvailable(inbound(6000, "packetsReceived", 1500L, "packetsLost", 15));
        assertEquals(Arrays.asList("HighInboundPacketLossWarningEvent(AUDIO, Trigger)",
                "HighInboundPacketLossWarningEvent(AUDIO, Recover)"), received());
    }

    @Test
    public void roundTripTimeWarningFollowsEachReport() {
        HighRemoteInboundRTTWarningController video =
                new HighRemoteInboundRTTWarningController(listener, MediaStreamType.VIDEO);

        // Each report also carries an audio entry at 1.0 s that the VIDEO controller must skip.
        // Every report has the same timestamp, so this controller is expected to act on each
        // report rather than drop repeats.
        for (double rttSeconds : new double[] {0.2, 0.35, 0.4, 0.25, 0.25}) {
            video.onNewRTCStatsAvailable(report(
                    stats(1000, "remote-inbound-rtp", "audio", "roundTripTime", 1.0),
                    stats(1000, "remote-inbound-rtp", "video", "roundTripTime", rttSeconds)));
        }

        assertEquals(Arrays.asList("HighRemoteInboundRttWarningEvent(VIDEO, Trigger)",
                "HighRemoteInboundRttWarningEvent(VIDEO, Recover)"), received());
    }

    @Test
    public void missingStreamWarnsAfterAGracePeriodAndRecoversAtOnce() {
        ManualExecutor executor = new ManualExecutor();
        MissingMediaStreamWarningController controller = new MissingMediaStreamWarningController(listener, executor.service);
        Call call = new FakeCall();

        controller.onIceConnectionStateChanged(IceConnectionState.CHECKING);
        assertTrue("nothing is checked before the call is established", executor.scheduled.isEmpty());

        // Establishing the call schedules the check after the grace period; running it while ICE
        // is still CHECKING is expected to give the Trigger.
        controller.onCallEstablished(call);
        assertEquals(MissingMediaStreamWarningController.WARNING_EMISSION_DELAY_MS, executor.scheduled.get(0).delayMs);
        executor.runScheduled();
        // Reaching CONNECTED schedules a task with no delay, which gives the Recover when run.
        controller.onIceConnectionStateChanged(IceConnectionState.CONNECTED);
        assertEquals(0, executor.scheduled.get(0).delayMs);
        executor.runScheduled();
        assertEquals(Arrays.asList("MissingMediaStreamWarningEvent(Trigger)", "MissingMediaStreamWarningEvent(Recover)"),
                received());

        // A drop that comes back within the grace period raises nothing.
        controller.onIceConnectionStateChanged(IceConnectionState.DISCONNECTED);
        controller.onIceConnectionStateChanged(IceConnectionState.CONNECTED);
        executor.runScheduled();
        controller.onCallEnded(call);
        // Once the call has ended, even FAILED leads to no event, so the count stays at the two
        // events above.
        controller.onIceConnectionStateChanged(IceConnectionState.FAILED);
        executor.runScheduled();
        assertEquals(2, events.size());
    }
}
