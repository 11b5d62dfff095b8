/*
 * onResume finishes with OK straight away when the stored email already checks as verified;
 * otherwise it fills the email and message views. verifyCode checks the typed code locally against
 * the email with user.matchHashed. Only a code that matches is sent to the update-email endpoint
 * along with the email and token. On success verifyCallback stores a trimmed code made from the
 * email under PREF_EMAIL_VERIFY_CODE and shows a dialog that finishes with OK. sendNewCode calls
 * the same endpoint without a code to request a new one. After a successful email change, the
 * email is reloaded from preferences and the views are refreshed.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.VerifyEmailBinding;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.AppLogger;
import app.media.CommonUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;

import java.util.HashMap;

/**
 * Confirms the user's email (CardProfile.email) with a code, or lets it be changed first.
 */
public class VerifyEmailActivity extends BaseActivity {
    private static final String TAG = "CMAPP_" + VerifyEmailActivity.class.getSimpleName();
    private VerifyEmailBinding binding;

    @Override
    void initViews() {
        super.initViews();
    }

    /**
     * Called from onResume and after a successful email change, so both text views always show the
     * current user.email.
     */
    @Override
    void onSessionReset() {
        super.onSessionReset();
        binding.body.emailText.setText(user.email);
        binding.body.verifyMessageText.setText(String.format(getResources().getString(R.string.SaveVerifyMessage2Email), user.email));
    }

    public void changeEmail(View v) {
        Intent intent = new Intent(this, ChangeEmailActivity.class);
        startActivityForResult(intent, 1001);
    }

    JsonCallback verifyCallback = jsonData -> {
        appHelper.dismissSafely();
        if (jsonData.success) {
            // The stored value is derived from the email, not from the typed code.
            dbManager.config.putString(AppConfig.PREF_EMAIL_VERIFY_CODE, CommonUtils.makeTrimmedCode(user.email));
            // The dialog cannot be cancelled, so the only way out is Continue, which finishes with
            // OK.
            new AlertDialog.Builder(VerifyEmailActivity.this)
                    .setTitle(R.string.Email)
                    .setMessage(R.string.VerifyOKEmail)
                    .setIcon(R.drawable.ic_dialog_info_cm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Continue, (dialogInterface, i) -> finishWithOk()).show();
        } else {
            jsonData.showError(VerifyEmailActivity.this, R.string.UnknowError);
        }
    };

    public void sendNewCode(View v) {
        // A request is sent only when isUserAvailable() passes and the network is up; without
        // network the user sees the resend error.
        if (isUserAvailable()) {
            if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                appHelper.showWithMessage(getResources().getString(R.string.SendingRequest));
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                params.put(AppConfig.KEY_EMAIL, user.email);
                new ApiRequestTask(AppConfig.USER_UPDATE_EMAIL_PATH, params, resendCallback).runAsync();
            } else {
                DialogUtils.showAlert(VerifyEmailActivity.this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyError));
            }
        }
    }


    /**
     * Reports where the new code was sent, or shows the server error with SentNewVerifyError as
     * the fallback message.
     */
    JsonCallback resendCallback = jsonData -> {
        appHelper.dismissSafely();
        if (jsonData.success) {
            DialogUtils.showInfo(VerifyEmailActivity.this,
                    getResources().getString(R.string.VerifyPhone),
                    String.format(getResources().getString(R.string.SentNewVerifyEmail), user.email));
        } else {
            jsonData.showError(VerifyEmailActivity.this, R.string.SentNewVerifyError);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLogger.log(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        switch (requestCode) {
            case 1001: {
                switch (resultCode) {
                    case RESULT_OK:
                        // user.email is replaced with the value saved in preferences before the
                        // views are refreshed with it.
                        user.email = preferences.getUserEmail();
                        onSessionReset();
                        break;
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VerifyEmailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (user == null) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so the screen closes by itself once the email counts as
        // verified, for example after returning from the change screen.
        if (user.verifyEmail(dbManager.config)) {
            finishWithOk();
        } else {
            onSessionReset();
        }
    }

    public void verifyCode(View view) {
        AppLogger.log(TAG, "VerifyPhoneCode");

        String code = binding.body.verifyCodeInput.getText().toString();

        // Checks run in order: an empty code, then a code that does not match the email locally,
        // then no network; only a code that passes all three reaches the server.
        if (!code.isEmpty()) {

            if (user.matchHashed(code, user.email)) {

                if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                    appHelper.showWithMessage(getResources().getString(R.string.Saving));
                    HashMap<String, String> params = new HashMap<>();
                    params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                    params.put(AppConfig.KEY_EMAIL, user.email);
                    params.put(AppConfig.KEY_CODE, code);
                    new ApiRequestTask(AppConfig.USER_UPDATE_EMAIL_PATH, params, verifyCallback).runAsync();
                } else {
                    DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.VerifyNoInternetEmail);
                }
            } else {
                DialogUtils.showAlert(VerifyEmailActivity.this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneBad));
            }

        } else {
            DialogUtils.showAlert(VerifyEmailActivity.this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneEmpty));
        }
    }

}
