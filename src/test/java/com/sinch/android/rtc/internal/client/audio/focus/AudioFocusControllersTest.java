/*
 * Robolectric tests of the two audio focus controllers, checking through ShadowAudioManager what
 * each one requests from the AudioManager and what it abandons. setUp routes SinchLogger output at
 * every level into the log list, so tests can assert on exact log lines. tearDown clears the sinks
 * and restores the minimum level of 1, because the logger is a shared singleton that would
 * otherwise keep this test's sink.
 */
package com.sinch.android.rtc.internal.client.audio.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.util.Log;

import com.sinch.android.rtc.SinchLogCallback;
import com.sinch.android.rtc.internal.client.log.SinchLogCallbackSink;
import com.sinch.android.rtc.internal.client.log.SinchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusControllersTest {
    private AudioManager audioManager;
    private ShadowAudioManager shadowAudioManager;
    private final List<String> log = new ArrayList<>();

    @Before
    public void setUp() {
        audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowAudioManager = shadowOf(audioManager);
        // Each entry reads "level area: message", with the Android priority as a number, for
        // example "5 AudioFocusController: ..." for a warning.
        SinchLogCallback callback = (level, area, message) -> log.add(level + " " + area + ": " + message);
        SinchLogger.INSTANCE.setMinLogLevel(0);
        SinchLogger.INSTANCE.add(new SinchLogCallbackSink(Collections.singleton(callback), "test", 0));
    }

    @After
    public void tearDown() {
        SinchLogger.INSTANCE.clear();
        SinchLogger.INSTANCE.setMinLogLevel(1);
    }

    @Test
    public void android26ControllerRequestsTransientVoiceFocusAndAbandonsTheSameRequest() {
        // The builder starts with AUDIOFOCUS_GAIN, yet the request checked below asks for
        // AUDIOFOCUS_GAIN_TRANSIENT with voice-communication speech attributes. The controller
        // therefore sets these values itself.
        Android26AudioFocusController controller = new Android26AudioFocusController(audioManager,
                new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN), new AudioAttributes.Builder());

        // Abandoning before any request sends nothing to the AudioManager.
        controller.abandonAudioFocus();
        assertNull("nothing to abandon before a request", shadowAudioManager.getLastAbandonedAudioFocusRequest());

        controller.requestAudioFocus();
        AudioFocusRequest request = shadowAudioManager.getLastAudioFocusRequest().audioFocusRequest;
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.getFocusGain());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, request.getAudioAttributes().getUsage());
        assertEquals(AudioAttributes.CONTENT_TYPE_SPEECH, request.getAudioAttributes().getContentType());

        controller.abandonAudioFocus();
        // assertSame requires abandon to pass the very request object that was used to request
        // focus, not an equal copy.
        assertSame(request, shadowAudioManager.getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void preAndroid26ControllerAbandonsWithTheListenerItRequestedWith() {
        PreAndroid26AudioFocusController controller = new PreAndroid26AudioFocusController(audioManager);

        // The stream-based request uses the voice-call stream with a transient gain.
        controller.requestAudioFocus();
        ShadowAudioManager.AudioFocusRequest request = shadowAudioManager.getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_VOICE_CALL, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint);

        controller.abandonAudioFocus();
        // Abandoning must use the same listener instance, because this older API identifies the
        // focus holder by its listener.
        assertSame(request.listener, shadowAudioManager.getLastAbandonedAudioFocusListener());

        // The listener only logs focus changes.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A focus change is logged at VERBOSE (2) under the area LoggingAudioFocusController, with
        // the name of the new state.
        assertTrue(log.toString(), log.contains(Log.VERBOSE + " LoggingAudioFocusController: "
                + "Audio focus change observed, current state: AUDIOFOCUS_LOSS_TRANSIENT"));
    }

    @Test
    public void refusedFocusIsLoggedAsWarning() {
        // The shadow refuses the next request. Because the assertion covers the whole log, it also
        // shows that the request logs nothing besides this warning.
        shadowAudioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);

        new PreAndroid26AudioFocusController(audioManager).requestAudioFocus();

        assertEquals(Collections.singletonList(Log.WARN + " AudioFocusController: Audio focus was not granted by the OS"), log);
    }
}
