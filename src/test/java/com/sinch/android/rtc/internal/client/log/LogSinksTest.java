/*
 * Tests the two log sinks and the SinchLogger singleton. It checks which lines a sink passes at
 * its minimum level and with which Android level, and how the logger dispatches to its sinks. It
 * also checks how a SINCH_CLIENT sink replaces one with the same tag and takes over from the
 * user-controller sink, and how WebRTC lines are renamed and filtered. Three tests add sinks to
 * the singleton, so tearDown clears it and resets the level to 1 after each test.
 */
package com.sinch.android.rtc.internal.client.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.SinchLogCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.webrtc.Logging;

public class LogSinksTest {
    /**
     * Both listeners share this list, and client lines carry a prefix, so one list shows the order
     * across sinks.
     */
    private final List<String> received = new ArrayList<>();

    /** Records both callbacks, the one with the throwable marked by its message. */
    private final SinchLogCallback callback = new SinchLogCallback() {
        @Override
        public void onLogMessage(int level, String area, String message) {
            received.add(level + " " + area + ": " + message);
        }

        @Override
        public void onLogMessage(int level, String area, String message, Throwable throwable) {
            received.add(level + " " + area + ": " + message + " / " + (throwable == null ? null : throwable.getMessage()));
        }
    };

    /**
     * Only onLogMessage records; the other callbacks are empty.
     */
    private final SinchClientListener clientListener = new SinchClientListener() {
        @Override
        public void onLogMessage(int level, String area, String message) {
            received.add("client " + level + " " + area + ": " + message);
        }

        @Override public void onClientFailed(SinchClient client, SinchError error) { }
        @Override public void onClientStarted(SinchClient client) { }
        @Override public void onCredentialsRequired(ClientRegistration clientRegistration) { }
        @Override public void onPushTokenRegistered() { }
        @Override public void onPushTokenRegistrationFailed(SinchError error) { }
        @Override public void onPushTokenUnregistered() { }
        @Override public void onPushTokenUnregistrationFailed(SinchError error) { }
        @Override public void onUserRegistered() { }
        @Override public void onUserRegistrationFailed(SinchError error) { }
    };

    @After
    public void tearDown() {
        SinchLogger.INSTANCE.clear();
        SinchLogger.INSTANCE.setMinLogLevel(1);
    }

    @Test
    public void sinksPassOnLinesFromTheirMinimumLevelWithTheAndroidLevel() {
        // With a minimum of 2 this sink drops info and passes warn and error. The client sink's
        // minimum of 1 drops trace and passes info.
        SinchLogCallbackSink sink = new SinchLogCallbackSink(Collections.singleton(callback), "callback", 2);
        SinchClientListenerLogSink clientSink = new SinchClientListenerLogSink(Collections.singleton(clientListener), 1);

        sink.info("Area", "dropped", null);
        sink.warn("Area", "careful", new IllegalStateException("why"));
        sink.error("Area", "broken", null);
        clientSink.trace("Area", "dropped", null);
        clientSink.info("Area", "started", null);

        // The callback sink calls both overloads for each line, the one with the throwable first,
        // so every kept line appears twice.
        assertEquals(Arrays.asList(
                Log.WARN + " Area: careful / why",
                Log.WARN + " Area: careful",
                Log.ERROR + " Area: broken / null",
                Log.ERROR + " Area: broken",
                "client " + Log.INFO + " Area: started"), received);
    }

    @Test
    public void loggerSendsEachLineToItsSinksAtTheSharedLevel() {
        // Once in the logger, the shared level filters, not this sink's minimum of 3: info is kept
        // here, though a sink minimum of 2 already dropped info above.
        SinchLogger.INSTANCE.add(new SinchLogCallbackSink(Collections.singleton(callback), "callback", 3));

        SinchLogger.INSTANCE.trace("Area", "dropped", null);
        SinchLogger.INSTANCE.info("Area", "kept", null);
        // The d shortcut arrives as Log.INFO, and the unknown level 7 becomes an error line from
        // area Logging that quotes the level, area and message.
        SinchLogger.INSTANCE.d("Http", "request");
        SinchLogger.INSTANCE.log(7, "Area", "odd", null);

        assertEquals(Arrays.asList(
                Log.INFO + " Area: kept / null", Log.INFO + " Area: kept",
                Log.INFO + " Http: request / null", Log.INFO + " Http: request",
                Log.ERROR + " Logging: Got unexpected log message with level 7 area: Area, message: odd / null",
                Log.ERROR + " Logging: Got unexpected log message with level 7 area: Area, message: odd"), received);
    }

    @Test
    public void clientSinkTakesOverFromUserControllerSinkAndSameTagReplaces() {
        List<String> userController = new ArrayList<>();
        // Keeps only the message text, so this list shows just what reached the user-controller
        // sink.
        SinchLogCallback userCallback = (level, area, message) -> userController.add(message);
        SinchLogger.INSTANCE.add(new SinchLogCallbackSink(Collections.singleton(userCallback),
                SinchLogger.USER_CONTROLLER_SINK_TAG, 1));
        SinchLogger.INSTANCE.info("Area", "before client", null);

        SinchLogger.INSTANCE.add(new SinchClientListenerLogSink(Collections.singleton(clientListener), 1));
        // A second sink with the SINCH_CLIENT tag removes the first and logs the replacement
        // warning.
        SinchLogger.INSTANCE.add(new SinchClientListenerLogSink(Collections.singleton(clientListener), 1));
        SinchLogger.INSTANCE.info("Area", "after client", null);

        // The replacement warning goes to the sinks left while the old client sink is out.
        assertEquals(Arrays.asList("before client",
                "Removed previous sink with tag SINCH_CLIENT. Only one sink with same tag is allowed"), userController);
        // The client listener gets one entry per line, while the user-controller list lacks "after
        // client" once a client sink is in place.
        assertEquals(Collections.singletonList("client " + Log.INFO + " Area: after client"), received);
    }

    @Test
    public void webRtcLinesArePrefixedAndKnownNoiseIsDroppedUnlessTracing() {
        SinchLogger.INSTANCE.add(new SinchLogCallbackSink(Collections.singleton(callback), "callback", 1));

        // WebRTC lines keep their text, take area webrtc_ plus the tag, and take an Android level
        // from the severity; the UDP bind error from Port and the info line are expected to be
        // dropped.
        SinchLogger.INSTANCE.onLogMessage("Fatal", Logging.Severity.LS_ERROR, "PeerConnection");
        SinchLogger.INSTANCE.onLogMessage("UDP bind failed with error 98", Logging.Severity.LS_ERROR, "Port");
        SinchLogger.INSTANCE.onLogMessage("Chatty", Logging.Severity.LS_INFO, "Port");

        assertEquals(Arrays.asList(Log.ERROR + " webrtc_PeerConnection: Fatal / null",
                Log.ERROR + " webrtc_PeerConnection: Fatal"), received);

        received.clear();
        // At shared level 0 the UDP bind line passes, as two entries because the callback records
        // both overloads.
        SinchLogger.INSTANCE.setMinLogLevel(0);
        SinchLogger.INSTANCE.onLogMessage("UDP bind failed with error 98", Logging.Severity.LS_ERROR, "Port");
        assertEquals(2, received.size());
    }
}
