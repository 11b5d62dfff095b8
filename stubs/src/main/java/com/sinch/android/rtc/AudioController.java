/*
 * Stand-in for the calling SDK (com.sinch.android.rtc, not served by the registries here): the
 * audio controller, here only with the automatic routing configuration.
 */
package com.sinch.android.rtc;

public interface AudioController {

    enum UseSpeakerphone {
        SPEAKERPHONE_AUTO,
        SPEAKERPHONE_TRUE,
        SPEAKERPHONE_FALSE
    }

    final class AudioRoutingConfig {
        private final UseSpeakerphone useSpeakerphoneState;
        private final boolean bluetoothAudioManaged;

        public AudioRoutingConfig(UseSpeakerphone useSpeakerphoneState, boolean isBluetoothAudioManaged) {
            this.useSpeakerphoneState = useSpeakerphoneState;
            this.bluetoothAudioManaged = isBluetoothAudioManaged;
        }

        public UseSpeakerphone getUseSpeakerphoneState() {
            return useSpeakerphoneState;
        }

        public boolean isBluetoothAudioManaged() {
            return bluetoothAudioManaged;
        }

        @Override
        public String toString() {
            return "AudioRoutingConfig(useSpeakerphoneState=" + useSpeakerphoneState
                    + ", isBluetoothAudioManaged=" + bluetoothAudioManaged + ")";
        }
    }
}
