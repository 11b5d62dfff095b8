/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): the client's audio controls.
 * It routes no audio; it keeps the state the app set so that it can be read back.
 */
package com.sinch.android.rtc;

public class AudioController {

    /** Whether automatic routing should use the speakerphone. */
    public enum UseSpeakerphone {
        SPEAKERPHONE_TRUE,
        SPEAKERPHONE_FALSE,
        SPEAKERPHONE_AUTO
    }

    /** How automatic audio routing picks the output device. */
    public static class AudioRoutingConfig {

        private final UseSpeakerphone useSpeakerphoneState;
        private final boolean bluetoothAudioManaged;

        public AudioRoutingConfig(UseSpeakerphone useSpeakerphoneState,
                boolean isBluetoothAudioManaged) {
            this.useSpeakerphoneState = useSpeakerphoneState;
            this.bluetoothAudioManaged = isBluetoothAudioManaged;
        }

        public UseSpeakerphone getUseSpeakerphoneState() {
            return useSpeakerphoneState;
        }

        public boolean isBluetoothAudioManaged() {
            return bluetoothAudioManaged;
        }
    }

    private boolean muted;
    private boolean speakerOn;
    private AudioRoutingConfig automaticRouting;

    AudioController() {
    }

    public void mute() {
        muted = true;
    }

    public void unmute() {
        muted = false;
    }

    public void enableSpeaker() {
        speakerOn = true;
    }

    public void disableSpeaker() {
        speakerOn = false;
    }

    public void enableAutomaticAudioRouting(AudioRoutingConfig config) {
        automaticRouting = config;
    }

    // Stand-in controls: what a test reads back.

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    /** The config of the last enableAutomaticAudioRouting, or null when it was never enabled. */
    public AudioRoutingConfig getAutomaticAudioRouting() {
        return automaticRouting;
    }
}
