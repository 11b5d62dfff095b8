/*
 * Confirms a phone change by sending the typed SMS code, the auth token, and the country code and
 * number received from ChangePhoneActivity to the phone update endpoint. On success the new code
 * and number are saved to preferences and to the shared user before the screen closes. Going back,
 * or calling returnToChangePhone, reopens ChangePhoneActivity with the same values so its fields
 * are prefilled.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.ChangePhoneVerifyBinding;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.PhoneUtils;

import java.util.HashMap;

public class ChangePhoneVerifyActivity extends BaseActivity {

    private static final String TAG = "CMAPP_" + ChangePhoneVerifyActivity.class.getSimpleName();
    private ChangePhoneVerifyBinding binding;

    /**
     * Set from the intent extras in onCreate; finish() is requested when either is empty.
     */
    private String phoneCode = "";
    private String phoneNumber = "";

    JsonCallback verifyCallback = (res) -> {

        appHelper.dismissSafely();

        if(res.success) {
			
            // Saves to preferences first, then updates the in-memory user; only a server success
            // changes either of them.
            preferences.saveCountryAndPhone(phoneCode, phoneNumber);

            user.countryCode = phoneCode;
            user.setLocalNumber(phoneNumber);

            finish();
        }
        else res.showError(ChangePhoneVerifyActivity.this, R.string.UnknowError);
    };

    private String getSmsCode() {

        // Formatting is stripped so only the code characters are sent; an empty result is refused
        // in doVerify.
        return PhoneUtils.stripFormatting(binding.smsCode.getText().toString());
    }

    public void doVerify(View v) {

        if(ApiClient.isNetworkAvailable(getApplicationContext())) {

            String smsCode = getSmsCode();
            if (smsCode.length() > 0) {

                DeviceUtils.hideKeyboard(ChangePhoneVerifyActivity.this);
                appHelper.showWithMessage(getResources().getString(R.string.Updating));

                HashMap<String,String> params = new HashMap<>();
                params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
                params.put(AppConfig.KEY_COUNTRY_CODE, phoneCode);
                params.put(AppConfig.KEY_PHONE_NUMBER, phoneNumber);
                params.put(AppConfig.KEY_SMS_CODE, smsCode);

                ApiRequestTask changeRequest = new ApiRequestTask(AppConfig.USER_UPDATE_PHONE_PATH, params, verifyCallback);
                changeRequest.runAsync();
            }
            else {
                DialogUtils.showAlert(ChangePhoneVerifyActivity.this,
                        getResources().getString(R.string.Error),
                        getResources().getString(R.string.LoginBlankSmsCode));
            }
        }
        else DialogUtils.showAlert(ChangePhoneVerifyActivity.this,
                getResources().getString(R.string.Error),
                getResources().getString(R.string.NotConected));
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Reopens the entry screen with the pending code and number, instead of only closing this
        // one.
        returnToChangePhone(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(getIntent().hasExtra(AppConfig.KEY_COUNTRY_CODE)
                && getIntent().hasExtra(AppConfig.KEY_PHONE_NUMBER)) {

            Bundle params = getIntent().getExtras();
            if(params != null) {

                phoneCode = params.getString(AppConfig.KEY_COUNTRY_CODE);
                phoneNumber = params.getString(AppConfig.KEY_PHONE_NUMBER);
            }
        }
        
        // A missing or empty code or number requests finish().
        if(phoneCode.isEmpty() || phoneNumber == null || phoneNumber.isEmpty()){
			finish();
		}
        
        binding = ChangePhoneVerifyBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

		// The number is shown as "+<code><number>" through international formatting, and the same
		// string selects the flag.
		String userPhone = "+" + phoneCode + phoneNumber;
		binding.tvPhoneNumber.setText(PhoneUtils.formatInternational(userPhone));
        binding.countryFlag.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(), userPhone));
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Focuses the code field and asks for the keyboard each time the screen resumes.
        binding.smsCode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.smsCode, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void returnToChangePhone(View v) {

        Intent next = new Intent(ChangePhoneVerifyActivity.this, ChangePhoneActivity.class);
        // These extras are the keys that ChangePhoneActivity.onCreate reads for its prefill.
        next.putExtra(AppConfig.KEY_COUNTRY_CODE, phoneCode);
        next.putExtra(AppConfig.KEY_PHONE_NUMBER, phoneNumber);
        startActivity(next);
        // This screen closes, so the new ChangePhoneActivity replaces it.
        finish();
    }
}
