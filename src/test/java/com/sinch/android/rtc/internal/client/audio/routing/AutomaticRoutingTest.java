/*
 * Robolectric tests of Android31AutomaticRoutingController, which chooses the communication device
 * from those the AudioManager offers and, in speakerphone auto mode, from the proximity sensor.
 * The shadows stand in for the devices and the sensor: adding a device or sending a sensor event
 * makes the controller choose again, and selectedType reads back its choice. The executor is
 * Runnable::run, so each new choice is made synchronously and every assertion sees it at once.
 */
package com.sinch.android.rtc.internal.client.audio.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.sinch.android.rtc.AudioController.AudioRoutingConfig;
import com.sinch.android.rtc.AudioController.UseSpeakerphone;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AutomaticRoutingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

    /**
     * Builds an AudioDeviceInfo that has only the given type set.
     */
    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    /**
     * Throws NullPointerException when no device is selected, so it is called only while the
     * controller runs.
     */
    private int selectedType() {
        return audioManager.getCommunicationDevice().getType();
    }

    @Test
    public void picksBluetoothThenHeadsetThenSpeakerOrEarpieceByProximity() {
        ShadowAudioManager shadowAudio = shadowOf(audioManager);
        // Only the earpiece and the speaker are offered at first, so the choice between them rests
        // on proximity.
        shadowAudio.setAvailableCommunicationDevices(Arrays.asList(
                device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, the reading of 0 sent below counts as near. Before any
        // reading arrives, the controller picks the speaker.
        shadowOf(proximity).setMaximumRange(5f);
        ShadowSensorManager shadowSensors = shadowOf(sensorManager);
        shadowSensors.addSensor(proximity);
        AndroidProximitySensor sensor = new AndroidProximitySensor(sensorManager);
        Android31AutomaticRoutingController controller =
                new Android31AutomaticRoutingController(audioManager, sensor, Runnable::run);

        // The second argument is true here, which lets Bluetooth be chosen. The other test passes
        // false and gets the earpiece even though a SCO device is offered.
        controller.start(new AudioRoutingConfig(UseSpeakerphone.SPEAKERPHONE_AUTO, true));
        assertEquals("far from the ear", AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, selectedType());

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0f}).build());
        assertEquals("near the ear", AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, selectedType());

        // A wired headset outranks the proximity-based choice.
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_WIRED_HEADSET), true);
        assertEquals(AudioDeviceInfo.TYPE_WIRED_HEADSET, selectedType());

        // Of the three Bluetooth types added, SCO is the one selected, and it outranks the wired
        // headset.
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), true);
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_BLE_HEADSET), true);
        shadowAudio.addAvailableCommunicationDevice(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO), true);
        assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, selectedType());

        // A second start is ignored, its config too.
        controller.start(new AudioRoutingConfig(UseSpeakerphone.SPEAKERPHONE_TRUE, false));
        assertEquals(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, selectedType());

        // stop clears the communication device and unregisters the proximity listener.
        controller.stop();
        assertFalse(controller.isRunning());
        assertNull(audioManager.getCommunicationDevice());
        assertFalse(shadowSensors.hasListener(sensor));
    }

    @Test
    public void speakerphoneSettingWinsOverProximityWhenBluetoothIsNotManaged() {
        shadowOf(audioManager).setAvailableCommunicationDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
                device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)));
        AndroidProximitySensor sensor = new AndroidProximitySensor(sensorManager);
        Android31AutomaticRoutingController controller =
                new Android31AutomaticRoutingController(audioManager, sensor, Runnable::run);

        // With SPEAKERPHONE_FALSE and Bluetooth not managed, the earpiece wins even though SCO is
        // listed first. No sensor listener is registered in this mode.
        controller.start(new AudioRoutingConfig(UseSpeakerphone.SPEAKERPHONE_FALSE, false));

        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, selectedType());
        assertFalse("the sensor is only used for SPEAKERPHONE_AUTO", shadowOf(sensorManager).hasListener(sensor));
    }
}
