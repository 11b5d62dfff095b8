/*
 * Checks under Robolectric that the low call-volume warning follows the voice-call stream only
 * between onCallEstablished and onCallEnded. The stream starts at its minimum, is raised to its
 * maximum, and is lowered again after the call ends. setCallVolume mimics a settings change: it
 * writes the volume, notifies observers of the voice-call volume setting, then idles the main
 * looper.
 */
package com.sinch.android.rtc.internal.client.callquality.warning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.FakeCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LowOSOutputVolumeLevelWarningControllerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    /** Sets the call volume as a settings change does: the volume, then a notification. */
    private void setCallVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        context.getContentResolver().notifyChange(Settings.System.getUriFor("volume_voice"), null);
        // The controller gets its Handler bound to the main looper, so work it posts there runs
        // only when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lowCallVolumeWarnsFromStartUntilRaisedAndStopsWithTheCall() {
        List<String> events = new ArrayList<>();
        LowOSOutputVolumeLevelWarningController controller = new LowOSOutputVolumeLevelWarningController(
                event -> events.add(event.toString()), () -> new Handler(Looper.getMainLooper()), context);
        Call call = new FakeCall();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int min = audioManager.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
        // This is set before onCallEstablished, so the volume is already at its minimum when the
        // call starts, which is where the expected Trigger comes from.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, min, 0);

        controller.onCallEstablished(call);
        setCallVolume(min);
        setCallVolume(max);
        controller.onCallEnded(call);
        // After onCallEnded this drop must raise nothing: the expected list ends with the Recover
        // from raising the volume.
        setCallVolume(min);

        assertEquals(Arrays.asList("LowOSOutputVolumeLevel(Trigger)", "LowOSOutputVolumeLevel(Recover)"), events);
    }
}
