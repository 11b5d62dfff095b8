/*
 * Picks the communication device for a call on API 31+. It tries a Bluetooth device when the
 * config allows, then a wired headset, then earpiece or speaker by the speakerphone mode and the
 * proximity sensor. Every state change and selection runs as a task on the injected executor.
 * start and stop only post tasks, while device-list callbacks and proximity reports post a fresh
 * selection pass. start stores the config, starts the sensor in auto mode, registers for device
 * changes and selects once; stop undoes these and clears the communication device.
 */
package com.sinch.android.rtc.internal.client.audio.routing

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import com.sinch.android.rtc.AudioController
import com.sinch.android.rtc.internal.client.audio.AudioUtils
import com.sinch.android.rtc.internal.client.log.SinchLogger
import com.sinch.android.rtc.internal.setCommunicationDeviceSafe
import java.util.concurrent.Executor

/**
 * Implementation of [AutomaticRoutingController] for API level 31 and above.
 *
 * Automatically activates & deactivates devices based on their type and
 * [AudioController.AudioRoutingConfig] passed to start().
 *
 * The routing logic is as follows:
 * Among the available communication devices, one is activated in the following priority order:
 *   - Bluetooth device (if [AudioController.AudioRoutingConfig.isBluetoothAudioManaged] is true)
 *   - Wired headset
 *   - Speakerphone or EarPiece - this depends on [AudioController.UseSpeakerphone]
 *     - [AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO]
 *       - The [ProximitySensor] is used to determine if device is close to the ear to activate EarPiece
 *     - [AudioController.UseSpeakerphone.SPEAKERPHONE_FALSE] activates the EarPiece
 *     - [AudioController.UseSpeakerphone.SPEAKERPHONE_TRUE] activates the Speakerphone
 */
@RequiresApi(Build.VERSION_CODES.S)
@Suppress("TooManyFunctions")
internal class Android31AutomaticRoutingController(
    private val audioManager: AudioManager,
    private val proximitySensor: ProximitySensor,
    private val executor: Executor,
) : AutomaticRoutingController {

    /**
     * Written only inside executor tasks, so isRunning called right after start can still return
     * false until the posted task has run.
     */
    private var mIsRunning = false
    /**
     * Placeholder until start replaces it; selection never uses it before then because each pass
     * first checks mIsRunning.
     */
    private var config =
        AudioController.AudioRoutingConfig(
            AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO, true,
        )

    /**
     * Both callbacks ignore which devices changed and rerun the whole selection, so any added or
     * removed device can switch the route.
     */
    @VisibleForTesting
    internal val audioDeviceCallback: AudioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
            SinchLogger.trace(TAG, "Audio device added. Routing will be checked.")

            executor.execute { selectNewCommunicationDeviceIfNeededExecutor() }
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
            SinchLogger.trace(TAG, "Audio device removed. Routing will be checked.")

            executor.execute { selectNewCommunicationDeviceIfNeededExecutor() }
        }
    }

    /**
     * Set at construction, but reports only arrive once start has started the sensor in
     * SPEAKERPHONE_AUTO mode; each report reruns selection on the executor.
     */
    init {
        proximitySensor.onSensorStateChangedListener = {
            SinchLogger.info(
                TAG,
                "Proximity sensor reported state change. Routing will be checked"
            )

            executor.execute { selectNewCommunicationDeviceIfNeededExecutor() }
        }
    }

    /**
     * Loops over types on the outside, so priority follows BLUETOOTH_DEVICE_TYPES order, not list
     * order. Example: a list holding an A2DP device then an SCO device yields the SCO device.
     */
    private fun findPossibleBluetoothDevice(availableDevices: List<AudioDeviceInfo>): AudioDeviceInfo? {
        for (type: Int in BLUETOOTH_DEVICE_TYPES) {
            availableDevices.firstOrNull { it.type == type }?.let { return it }
        }

        return null
    }

    /**
     * Unlike the Bluetooth search, the first device in list order matching either wired type wins.
     */
    private fun findPossibleHeadphonesDevice(availableDevices: List<AudioDeviceInfo>): AudioDeviceInfo? {
        return availableDevices.firstOrNull { WIRED_HEADPHONES_TYPES.contains(it.type) }
    }

    /**
     * When no device of the requested type is available, for example no earpiece, only a warning
     * is logged and the current device stays selected.
     */
    private fun selectDeviceWithType(availableDevices: List<AudioDeviceInfo>, type: Int) {
        val deviceToSelect = availableDevices.firstOrNull { it.type == type }

        if (deviceToSelect == null) {
            SinchLogger.warn(
                TAG,
                "Selecting device with type $type failed. No devices with given type available.",
            )
            return
        }

        selectNewCommunicationDeviceIfChanged(deviceToSelect)
    }

    /**
     * Comparing with the current device keeps repeated passes, one per callback or sensor report,
     * from setting the same device again. A failed set is only logged.
     */
    private fun selectNewCommunicationDeviceIfChanged(deviceToSelect: AudioDeviceInfo) {
        if (audioManager.communicationDevice != deviceToSelect) {
            val deviceTypeString = AudioUtils.rawAudioDeviceTypeToString(deviceToSelect.type)

            SinchLogger.info(TAG, "Setting new communication device with type: $deviceTypeString")
            if (!audioManager.setCommunicationDeviceSafe(deviceToSelect)) {
                SinchLogger.warn(TAG, "Unable to select device with type: $deviceTypeString")
            }
        }
    }

    /**
     * Returns early when not running, so passes queued before stop do nothing once stop has run.
     */
    private fun selectNewCommunicationDeviceIfNeededExecutor() {
        if (!isRunning()) {
            return
        }

        val availableCommunicationDevices = audioManager.availableCommunicationDevices

        // Priorities Bluetooth -> Wired Headset -> Speaker Phone / Ear Piece
        // for Speaker / Ear Piece we need to consider:
        // - Speaker phone state (auto, enabled, disabled)
        // - Proximity sensor

        if (config.isBluetoothAudioManaged) {
            // Returning here skips wired and built-in devices whenever a Bluetooth device exists.
            // With isBluetoothAudioManaged false, Bluetooth devices are never chosen.
            findPossibleBluetoothDevice(availableCommunicationDevices)?.let {
                selectNewCommunicationDeviceIfChanged(it)
                return
            }
        }

        findPossibleHeadphonesDevice(availableCommunicationDevices)?.let { headphonesDevice ->
            selectNewCommunicationDeviceIfChanged(headphonesDevice)
            return
        }

        // Example: no Bluetooth or wired devices, SPEAKERPHONE_AUTO, sensor reporting near gives
        // the earpiece; far, or no reading yet, gives the speaker.
        when (config.useSpeakerphoneState) {
            AudioController.UseSpeakerphone.SPEAKERPHONE_FALSE -> {
                // select ear piece
                selectDeviceWithType(
                    availableCommunicationDevices,
                    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
                )
            }
            AudioController.UseSpeakerphone.SPEAKERPHONE_TRUE -> {
                // select speakerphone
                selectDeviceWithType(
                    availableCommunicationDevices,
                    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
                )
            }
            AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO -> {

                // check proximity sensor if phone is close:
                // ear piece when near, speaker otherwise

                if (proximitySensor.isInNearState()) {
                    selectDeviceWithType(
                        availableCommunicationDevices,
                        AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
                    )
                } else {
                    selectDeviceWithType(
                        availableCommunicationDevices,
                        AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
                    )
                }
            }
        }
    }

    /**
     * A start while running is dropped together with its config, so applying a new config needs
     * stop first.
     */
    private fun startExecutor(config: AudioController.AudioRoutingConfig) {
        if (isRunning()) {
            SinchLogger.warn(TAG, "Ignoring start on already running routing controller.")
            return
        }

        // Config and flag are set before registering and selecting, because selection returns
        // early unless running.
        this.config = config
        mIsRunning = true

        SinchLogger.info(TAG, "Starting automatic routing controller with config $config")

        if (config.useSpeakerphoneState == AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO) {
            proximitySensor.start()
        }

        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)

        selectNewCommunicationDeviceIfNeededExecutor()
    }

    private fun stopExecutor() {
        if (!isRunning()) {
            return
        }

        mIsRunning = false

        // Mirrors the condition under which startExecutor started the sensor, using the config
        // stored at start.
        if (config.useSpeakerphoneState == AudioController.UseSpeakerphone.SPEAKERPHONE_AUTO) {
            proximitySensor.stop()
        }

        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)

        // Hands routing back to the system default once automatic routing ends.
        audioManager.clearCommunicationDevice()

        SinchLogger.info(TAG, "Automatic routing controller stopped")
    }

    override fun isRunning() = mIsRunning

    /**
     * Returns as soon as the task is posted, before the controller is running.
     */
    override fun start(config: AudioController.AudioRoutingConfig) {
        executor.execute { startExecutor(config) }
    }

    override fun stop() {
        executor.execute { stopExecutor() }
    }

    companion object {
        private const val TAG = "Android31AutomaticRoutingController"
        /**
         * List order is the Bluetooth priority: SCO first, A2DP last.
         */
        val BLUETOOTH_DEVICE_TYPES = listOf(
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLE_SPEAKER,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
        )

        val WIRED_HEADPHONES_TYPES = listOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
        )
    }
}
