/*
 * Asks the user to confirm the email address used for the internet account. The field is
 * pre-filled with the stored PREF_EMAIL_INTERNET_WIFI value, or with the account email when
 * nothing is stored. savePhone accepts a non-empty address that passes CommonUtils.isNautaEmail,
 * stores it and finishes with an OK result. Any other input leaves the screen open and shows an
 * error dialog.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import app.databinding.ConfirmInternetAccountBinding;

import app.media.CommonUtils;
import app.media.DialogUtils;
import config.AppConfig;

public class ConfirmInternetAccountActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + ConfirmInternetAccountActivity.class.getSimpleName();
    private ConfirmInternetAccountBinding binding;

    private void storePhoneNumber(final String phoneNumber) {
        dbManager.config.putString(AppConfig.PREF_EMAIL_INTERNET_WIFI, phoneNumber);
        finishWithOk();
    }

    @Override
    void onSessionReset() {
        super.onSessionReset();
        // A stored non-empty value takes priority; an empty value falls back to the account email
        // of the signed-in user.
        String email = dbManager.config.getString(AppConfig.PREF_EMAIL_INTERNET_WIFI);
        if (email.isEmpty() == false) {
            binding.emailEdit.setText(email);
        } else {
            binding.emailEdit.setText(user.email);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ConfirmInternetAccountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The early return keeps onSessionReset from running without a user, since it reads
        // user.email.
        if (this.user == null) {
            this.finish();
            return;
        }

        onSessionReset();
    }

    public void savePhone(final View view) {
        // The text is trimmed, so leading or trailing spaces neither count as content nor fail the
        // domain check.
        final String email = binding.emailEdit.getText().toString().trim();
        if (email.isEmpty() == false) {
            if (CommonUtils.isNautaEmail(email)) {
                storePhoneNumber(email);
            } else {
                // The error text is filled in with the required domain suffix, so the user can see
                // which ending the address must have.
                final String err = String.format(getResources().getString(R.string.ChangeInternetError2), AppConfig.NAUTA_COM_DOMAIN_SUFFIX);
                DialogUtils.showAlert(this, getResources().getString(R.string.Error), err);
            }
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ConfirmInternetErrorEmpty));
        }
    }

    @Override
    void initViews() {
        super.initViews();
    }
}
