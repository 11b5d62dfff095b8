/*
 * Shows an internet call screen for the inherited contact, with its name, avatar and country flag.
 * While the screen is in front, it holds a proximity wake lock and hides the status bar. It takes
 * these in onCreate or onResume and gives them up in onPause. onSessionReset fills the contact
 * views and runs again on each resume.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;

import app.databinding.CallingInternetBinding;
import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.PhoneUtils;

import java.lang.reflect.Field;

/**
 * Controla y muestra la actividad de llamada internet
 */
public class CallActivity extends CallActivityBase {
    private static final String TAG = "CMAPP_" + CallActivity.class.getSimpleName();

    /**
     * Referencia a las vistas
     */
    private CallingInternetBinding binding;

    /**
     * Created on the first acquire and reused, so repeated resumes do not make new locks.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Oculta la barra de estado y apaga la pantalla al acercar el dispositivo
     */
    private void acquireProximityWakeLock() {
        final Window window = getWindow();

        final View decorView = window.getDecorView();

        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar; releaseProximityWakeLock replaces it
        // with LAYOUT_STABLE to show the bar again.
        int flags_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(flags_FULLSCREEN);

        // Fallback level used when the PowerManager constant cannot be read by reflection below.
        int flag_PROXIMITY_SCREEN_OFF_WAKE_LOCK = 0x00000020;
        try {
            final Field field = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            flag_PROXIMITY_SCREEN_OFF_WAKE_LOCK = field.getInt(null);
        } catch (Throwable ignored) {
            // In this case, we are using the default screen flag value
        }

        try {
            final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            if (null != powerManager) {
                if (null == wakeLock) {
                    wakeLock = powerManager.newWakeLock(flag_PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getLocalClassName());
                }
                // The isHeld check keeps an already held lock from being acquired twice.
                if (!wakeLock.isHeld()) {
                    // Timeout in ms: 10800000 / 3600000 = 3 hours, after which the lock ends even
                    // if onPause never runs.
                    wakeLock.acquire(10800000);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the call screen still opens without the lock.
            AppLogger.logException(TAG, e);
        }
    }

    private void releaseProximityWakeLock() {
        // Releases only a held lock, since onPause can run after acquiring failed.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        final Window window = getWindow();
        final View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    void onSessionReset() {
        // Uses the inherited contact and user, and needs binding, so it must run after onCreate
        // inflates the views.
        binding.contact.setContact(contact);

        ChatMessageBinder.bindContactAvatar(
                binding.contact.avatarText,
                getApplicationContext(),
                contact,
                user.accountId
        );

        binding.contact.flagImage.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(), contact.phone));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The wake lock is taken here only on a fresh start. onPause releases it and onResume
        // takes it again, so a restored or resumed screen also holds it.
        if (savedInstanceState != null) {
            AppLogger.log(TAG, "Restoring savedInstanceState");
        } else {
            acquireProximityWakeLock();
        }

        super.onCreate(savedInstanceState);

        binding = CallingInternetBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Hands the call button to the base class before onSessionReset runs.
        callButton = binding.callButton;

        onSessionReset();
    }

    @Override
    public void onPause() {
        // Released before super.onPause, so proximity no longer turns the screen off once this
        // screen leaves the front.
        releaseProximityWakeLock();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        acquireProximityWakeLock();
        // Rebinds the contact views each time the screen returns.
        onSessionReset();
    }
}
