/*
 * Lets the user choose three notification sounds: a received sound, a second received sound and a
 * sent sound. Each choice opens the system ringtone picker with its own request code (101, 102,
 * 103). onActivityResult maps that code back to a pair of dbManager.config keys and stores the
 * picked URI and its title there. On Android O and later the received sound is not picked here:
 * the activity makes sure a notification channel named "Chat" exists and opens the system settings
 * screen for that channel.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import notify.NotificationChannels;

import app.media.AppLogger;
import config.AppConfig;

public class ConfigureSoundsActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + ConfigureSoundsActivity.class.getSimpleName();

    @Override
    void onSessionReset() {
        super.onSessionReset();
    }

    /**
     * Builds a high-importance channel that uses the id as both its id and its name, with the
     * default notification sound, vibration and a cyan light. If a channel with this id already
     * exists, Android keeps its user-facing settings such as sound and vibration, so these values
     * take effect only when the channel is first created.
     */
    public void createSoundChannel(final String id) {
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                // Setting the AudioAttributes is important as it identifies the purpose of your
                // notification sound.
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        NotificationChannel mChannel = NotificationChannels.create(id, id, NotificationManager.IMPORTANCE_HIGH);
        // Configure the new channel
        mChannel.enableVibration(true);
        // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate 500,
        // wait 100.
        mChannel.setVibrationPattern(new long[]{100, 500, 100});
        mChannel.setSound(soundUri, audioAttributes);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.CYAN);

        notificationManager.createNotificationChannel(mChannel);
    }


    /**
     * The request code selects which preferences change: 101 sets PREF_SOUND_ARRIVE, 102 sets
     * PREF_SOUND2_ARRIVE and 103 sets PREF_SOUND_SEND, each with its matching _TITLE key. Any
     * result other than RESULT_OK, such as a cancelled picker, leaves the stored values unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
        Uri uri = null;

        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // Obtener la URI del sonido escogido
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    // A null extra is the picker's silent choice. Both keys are then set to empty
                    // strings, which the select methods treat as "no existing URI" when they
                    // reopen the picker.
                    if (uri != null) {
                        AppLogger.log(TAG, "SOUND: " + uri.toString());
                        // The URI is saved before the title is looked up, so if getRingtone
                        // returns null the URI is still updated and the title key keeps its
                        // previous value.
                        dbManager.config.putString(AppConfig.PREF_SOUND_ARRIVE, uri.toString());
                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        if (ringtone != null) {
                            // getTitle resolves the human-readable name of the sound, which is
                            // stored next to the URI for display.
                            String name = ringtone.getTitle(this);
                            AppLogger.log(TAG, "SOUND TITLE: " + name);
                            dbManager.config.putString(AppConfig.PREF_SOUND_ARRIVE_TITLE, name);
                        }
                    } else {
                        // Valor "Silencio"
                        dbManager.config.putString(AppConfig.PREF_SOUND_ARRIVE, "");
                        dbManager.config.putString(AppConfig.PREF_SOUND_ARRIVE_TITLE, "");
                    }
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // Obtener la URI del sonido escogido
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (uri != null) {
                        AppLogger.log(TAG, "SOUND2: " + uri.toString());
                        // The second received sound follows the same steps as case 101, but writes
                        // to its own pair of keys.
                        dbManager.config.putString(AppConfig.PREF_SOUND2_ARRIVE, uri.toString());

                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        if (ringtone != null) {
                            String name = ringtone.getTitle(this);
                            AppLogger.log(TAG, "SOUND2 TITLE: " + name);
                            dbManager.config.putString(AppConfig.PREF_SOUND2_ARRIVE_TITLE, name);
                        }
                    } else {
                        // Valor "Silencio"
                        dbManager.config.putString(AppConfig.PREF_SOUND2_ARRIVE, "");
                        dbManager.config.putString(AppConfig.PREF_SOUND2_ARRIVE_TITLE, "");
                    }
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    // Obtener la URI del sonido escogido
                    uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (uri != null) {
                        AppLogger.log(TAG, "SOUND2: " + uri.toString());
                        // The sent sound is stored under the PREF_SOUND_SEND keys.
                        dbManager.config.putString(AppConfig.PREF_SOUND_SEND, uri.toString());

                        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                        if (ringtone != null) {
                            String name = ringtone.getTitle(this);
                            AppLogger.log(TAG, "SOUND2 TITLE: " + name);
                            dbManager.config.putString(AppConfig.PREF_SOUND_SEND_TITLE, name);
                        }
                    } else {
                        // Valor "Silencio"
                        dbManager.config.putString(AppConfig.PREF_SOUND_SEND, "");
                        dbManager.config.putString(AppConfig.PREF_SOUND_SEND_TITLE, "");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_sounds);

        if (this.user == null) {
            this.finish();
        }

        onSessionReset();
    }

    /**
     * Below Android O this opens the picker and preselects the current sound. A stored non-empty
     * URI is preselected as it is. A null value, meaning the sound was never set, preselects the
     * default notification sound. An empty string, meaning silence was chosen, adds no
     * existing-URI extra.
     */
    public void selectReceiveSound(final View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Seleccionar tono");

            // Obtener la URI del sonido previamente seleccionado
            String ringtoneUri = dbManager.config.getString(AppConfig.PREF_SOUND_ARRIVE);
            if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
            } else if (ringtoneUri == null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            startActivityForResult(intent, 101);
        } else {
            // From Android O on, the sound belongs to the notification channel. The "Chat" channel
            // is created first so that the settings screen has a channel to show, and the user
            // then changes the sound there.
            final ConfigureSoundsActivity activity = this;
            new AlertDialog.Builder(this)
                    .setTitle(R.string.SoundConfigOreo)
                    .setMessage(R.string.SoundConfigOreoText)
                    .setIcon(R.drawable.ic_dialog_info_cm)
                    .setPositiveButton(R.string.SoundConfigOreoOpen, (dialog, which) -> {
                        activity.createSoundChannel("Chat");

                        // This action string and these extra keys match
                        // Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS,
                        // Settings.EXTRA_APP_PACKAGE and Settings.EXTRA_CHANNEL_ID.
                        final Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        intent.putExtra("android.provider.extra.CHANNEL_ID", "Chat");
                        activity.startActivity(intent);
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .show();
        }
    }

    /**
     * Opens the picker for the second received sound with request code 102. Unlike
     * selectReceiveSound, it has no version branch, and a null stored value gets no default
     * preselection.
     */
    public void selectReceiveSoundOpen(final View view) {
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Seleccionar tono");

        // Obtener la URI del sonido previamente seleccionado
        String ringtoneUri = dbManager.config.getString(AppConfig.PREF_SOUND2_ARRIVE);
        if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
        }

        startActivityForResult(intent, 102);
    }

    /**
     * Opens the picker for the sent sound with request code 103. A stored sound is preselected
     * only when it is non-empty.
     */
    public void selectSendSound(final View view) {
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Seleccionar tono");

        // Obtener la URI del sonido previamente seleccionado
        String ringtoneUri = dbManager.config.getString(AppConfig.PREF_SOUND_SEND);
        if (ringtoneUri != null && !ringtoneUri.isEmpty()) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtoneUri));
        }
        startActivityForResult(intent, 103);
    }

    @Override
    void initViews() {
        super.initViews();
    }
}
