/*
 * Shows a contact to call over a phone line, together with the call balance in whole minutes, and
 * opens the call recharge from its recharge button. onSessionReset binds the contact, avatar and
 * flag, then calls onRefresh for the minutes. It runs in onCreate and again in each onResume.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;

import com.welnelin.cubamessengerapp.R;

import app.databinding.CallActivityBinding;
import app.media.ChatMessageBinder;
import app.media.PhoneUtils;

/**
 * Controla y muestra la actividad de llamada, que muestra un saldo y permite hacer una llamada a ese contacto
 */
public class CallLineActivity extends CallActivityBase {
    
    private static final String TAG = "CMAPP_" + CallLineActivity.class.getSimpleName();

    /**
     * Referencia a las vistas
     */
    private CallActivityBinding binding;

    @Override
    void onSessionReset() {
        binding.bodyBinding.contact.setContact(contact);

        ChatMessageBinder.bindContactAvatar(
                binding.bodyBinding.contact.avatarText,
                getApplicationContext(),
                contact,
                user.accountId
        );

        binding.bodyBinding.contact.flagImage.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(), contact.phone));

        onRefresh();
    }

    @Override
    void onRefresh() {
        // Integer division drops the remainder: 150 / 60 gives 2 minutes, and 119 gives 1.
        int minutes = user.balanceCall / 60;

        // A negative balance is shown as 0; for example, -120 / 60 = -2 becomes 0.
        if (minutes < 0) {
            minutes = 0;
        }

        // Exactly one minute uses the singular string; 0 and larger counts use the plural.
        if (minutes == 1) {
            binding.bodyBinding.textMinutes.setText(String.format(getResources().getString(R.string.MinuteAvailable), minutes));
        } else {
            binding.bodyBinding.textMinutes.setText(String.format(getResources().getString(R.string.MinutesAvailable), minutes));
        }
    }

    /**
     * Al crear se obtienen elementos de la vista para modificarlos
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = CallActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // callButton and button are base-class fields, set before onSessionReset runs.
        callButton = binding.bodyBinding.callButton;
        button = binding.bodyBinding.buttonCallRecharge;
        button.setOnClickListener(v -> openRechargeCalls());

        onSessionReset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the contact and updates the minutes on return, so a balance changed elsewhere is
        // shown.
        onSessionReset();
    }
}
