/*
 * Unit tests of StatsTimerTask, driven by calling run directly once per simulated second instead
 * of through the executor. The anonymous PeerConnection counts each getStats call and answers it
 * synchronously. closing and the peer connection instance are read through suppliers, so the test
 * can change them between runs and the next run sees the new values.
 */
package com.sinch.android.rtc.internal.client.calling.peerconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sinch.android.rtc.internal.ManualExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

public class StatsTimerTaskTest {
    private final RTCStatsReport report = new RTCStatsReport(0, Collections.emptyMap());
    private int statsRequests;
    private boolean closing;

    /** A peer connection without the native library, answering every stats request at once. */
    private final PeerConnection peerConnection = new PeerConnection(() -> 0L) {
        @Override
        public void getStats(RTCStatsCollectorCallback callback) {
            statsRequests++;
            callback.onStatsDelivered(report);
        }
    };

    @Test
    public void rawStatsAreFlaggedOftenAtCallStartThenAtTheRegularInterval() {
        List<Long> flaggedTicks = new ArrayList<>();
        long[] tick = {0};
        // The task never sees tick, so it must measure time by its own runs at the 1000 ms period.
        // With these arguments the flags are expected every 2000 ms from 0 to 20000 (eleven
        // ticks), then every 5000 ms.
        StatsTimerTask task = new StatsTimerTask(new ManualExecutor().service, 1000, 5000,
                () -> closing, () -> false, () -> new PeerConnectionInstanceImpl(peerConnection),
                (statsReport, noLowPrioStats, bursts) -> {
                    if (noLowPrioStats) {
                        flaggedTicks.add(tick[0]);
                    }
                    return Unit.INSTANCE;
                }, 2000, 10);

        for (; tick[0] <= 30000; tick[0] += 1000) {
            task.run();
        }

        // 31 runs, from 0 to 30000 inclusive, each request stats exactly once, whether or not the
        // report is flagged.
        assertEquals(31, statsRequests);
        assertEquals(List.of(0L, 2000L, 4000L, 6000L, 8000L, 10000L, 12000L, 14000L, 16000L, 18000L,
                20000L, 25000L, 30000L), flaggedTicks);
    }

    @Test
    public void nothingIsRequestedWhileClosingOrWithoutAPeerConnection() {
        List<RTCStatsReport> delivered = new ArrayList<>();
        PeerConnectionInstanceImpl[] instance = {new PeerConnectionInstanceImpl(null)};
        StatsTimerTask task = new StatsTimerTask(new ManualExecutor().service, 1000, 5000,
                () -> closing, () -> false, () -> instance[0],
                (statsReport, noLowPrioStats, bursts) -> {
                    delivered.add(statsReport);
                    return Unit.INSTANCE;
                }, 2000, 10);

        // The first run has a PeerConnectionInstanceImpl wrapping null, and the second runs while
        // closing. Neither delivers a report; only the third run does.
        task.run();
        instance[0] = new PeerConnectionInstanceImpl(peerConnection);
        closing = true;
        task.run();
        assertTrue(delivered.isEmpty());

        closing = false;
        task.run();
        assertEquals(1, delivered.size());
    }
}
