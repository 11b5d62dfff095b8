/*
 * Robolectric test that DefaultCallQualityController passes raw stats from a PeerConnectionClient
 * to its warning controllers only while the call is ESTABLISHED and ICE is CONNECTED. Warning
 * events are posted through a CallbackHandler on the main looper. FakeCall lets the test set the
 * call state and count the listeners attached to it. The main looper is idled by hand, so events
 * appear only after an idle.
 */
package com.sinch.android.rtc.internal.client.callquality;

import static com.sinch.android.rtc.internal.client.callquality.RtcStats.report;
import static com.sinch.android.rtc.internal.client.callquality.RtcStats.stats;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sinch.android.rtc.calling.FakeCall;
import com.sinch.android.rtc.calling.CallState;
import com.sinch.android.rtc.callquality.warnings.CallQualityWarningEventListener;
import com.sinch.android.rtc.internal.CallbackHandler;
import com.sinch.android.rtc.internal.ManualExecutor;
import com.sinch.android.rtc.internal.client.calling.peerconnection.PeerConnectionClient;
import com.sinch.android.rtc.internal.client.callquality.warning.DefaultWarningControllerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.RTCStatsReport;

@RunWith(RobolectricTestRunner.class)
public class DefaultCallQualityControllerTest {
    private final FakeCall call = new FakeCall();

    /**
     * A report with one remote-inbound-rtp audio entry whose roundTripTime is 0.5 seconds, high
     * enough to trigger the RTT warning once it is passed on.
     */
    private static RTCStatsReport highRtt(long timestampMs) {
        return report(stats(timestampMs, "remote-inbound-rtp", "audio", "roundTripTime", 0.5));
    }

    @Test
    public void statsReachTheControllersOnlyWhileEstablishedAndConnected() {
        ManualExecutor executor = new ManualExecutor();
        PeerConnectionClient client = new PeerConnectionClient(1000, executor.service);
        DefaultCallQualityController controller = new DefaultCallQualityController(
                new CallbackHandler(Looper.getMainLooper()), new DefaultWarningControllerFactory(RuntimeEnvironment.getApplication()));
        List<String> events = new ArrayList<>();
        CallQualityWarningEventListener listener = event -> events.add(event.toString());
        controller.addCallQualityWarningEventListener(listener);

        controller.initCallQualityWarningControllers(client, call);
        // initCallQualityWarningControllers attaches exactly two listeners to the call.
        assertEquals("missing-stream and output-volume controllers follow the call", 2, call.listeners.size());

        // The stats at 1000 arrive while connected but not yet established, and those at 2000
        // while established but CHECKING. Both are dropped, so no event appears even after idling.
        client.getIceConnectionStateChangeListener().onIceConnectionStateChanged(IceConnectionState.CONNECTED);
        client.getRawRTCStatsListener().onNewRTCStatsAvailable(highRtt(1000));
        call.state = CallState.ESTABLISHED;
        client.getIceConnectionStateChangeListener().onIceConnectionStateChanged(IceConnectionState.CHECKING);
        client.getRawRTCStatsListener().onNewRTCStatsAvailable(highRtt(2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.isEmpty());

        client.getIceConnectionStateChangeListener().onIceConnectionStateChanged(IceConnectionState.CONNECTED);
        client.getRawRTCStatsListener().onNewRTCStatsAvailable(highRtt(3000));
        // The event is posted rather than delivered inline, so it shows up only after the main
        // looper is idled.
        assertTrue("listeners are called on the callback looper", events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("HighRemoteInboundRttWarningEvent(AUDIO, Trigger)"), events);

        // After the controllers are removed, a later report with roundTripTime 0.1 produces no
        // event, and the count stays at 1.
        controller.removeCallQualityWarningControllers();
        client.getRawRTCStatsListener().onNewRTCStatsAvailable(report(
                stats(4000, "remote-inbound-rtp", "audio", "roundTripTime", 0.1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }
}
