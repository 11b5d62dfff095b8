/*
 * Verifies the SMS code for the number chosen in LoginActivity. It reads the country code and
 * number from extras, shows them with a flag, then sends the typed code with device data to the
 * token endpoint. On success it saves the login and opens HomeActivity. The back key and
 * returnToLogin reopen LoginActivity with the same extras, so the form comes back prefilled.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelin.cubamessengerapp.CMFirebaseMessagingService;
import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.LoginVerifyBinding;
import app.model.CardProfile;
import network.ApiRequestTask;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import app.media.PhoneUtils;
import app.media.SessionManager;

import java.util.HashMap;
import java.util.Map;

public class LoginVerifyActivity extends AppCompatActivity {

    // Debug vars
    private static final String logTag = "CMAPP_" + LoginVerifyActivity.class.getSimpleName();

    // UI vars
    private LoadingDialog loadingDialog;

    // Local preferences vars
    private SessionManager userSession;
    
    private LoginVerifyBinding binding;

    // Login vars
    private String countryCode = "";
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = new SessionManager(getApplicationContext());
        
        // If phone data is not found, go to LoginActivity 
        if ( getIntent().hasExtra(AppConfig.KEY_COUNTRY_CODE) && getIntent().hasExtra(AppConfig.KEY_PHONE_NUMBER) ) {
            Bundle extras = getIntent().getExtras();
            if ( extras != null ) {
                countryCode = extras.getString(AppConfig.KEY_COUNTRY_CODE);
                phoneNumber = extras.getString(AppConfig.KEY_PHONE_NUMBER);
            }
        }
        // Without both values there is nothing to verify, so the activity starts LoginActivity and
        // finishes.
        if ( countryCode.isEmpty() || phoneNumber == null || phoneNumber.isEmpty() ) {
            Intent gotoLoginIntent = new Intent(this, LoginActivity.class);
            startActivity(gotoLoginIntent);
            finish();
        }
        
        binding = LoginVerifyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Set phone data
        String internationalPhone = "+" + countryCode + phoneNumber;
        binding.tvPhoneNumber.setText(PhoneUtils.formatInternational(internationalPhone));
        binding.countryFlag.setImageResource(PhoneUtils.getFlagResId(getApplicationContext(),internationalPhone));

        loadingDialog = new LoadingDialog(this);

        // If not has token refresh from firebase
        if ( userSession.getToken().isEmpty() ) {
            CMFirebaseMessagingService.fetchAndSaveToken(getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from another app puts the cursor back in the code
        // field with the keyboard up.
        super.onResume();
        // Give the code field focus and show soft keyboard
        binding.smsCode.requestFocus();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(binding.smsCode, InputMethodManager.SHOW_IMPLICIT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private String getEnteredCode() {
        return PhoneUtils.stripFormatting(binding.smsCode.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; returnToLogin then starts LoginActivity with the number,
        // so back goes to a prefilled form instead of an older stack entry.
        super.onBackPressed();

        // Open login instead
        returnToLogin(null);
    }

    /**
     * Accepts a null View, as onBackPressed passes one. LoginActivity.onCreate reads these two
     * extras to refill its fields.
     */
    public void returnToLogin(View view) {
        // Go back to login activity
        Intent gotoLoginIntent = new Intent(this, LoginActivity.class);
        gotoLoginIntent.putExtra(AppConfig.KEY_COUNTRY_CODE, countryCode);
        gotoLoginIntent.putExtra(AppConfig.KEY_PHONE_NUMBER, phoneNumber);
        startActivity(gotoLoginIntent);
        finish();
    }

    /**
     * Sends the request asynchronously; verifyCallback closes the loading dialog and handles the
     * outcome. A blank code or no network only shows an alert.
     */
    public void doVerify(View view) {
        if ( ApiClient.isNetworkAvailable(getApplicationContext()) ) {
            // Validate fields
            String code = getEnteredCode();
            if (code.length() <= 0) {
                // Validate code
                DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.LoginBlankSmsCode));
            } else {
                // Show LoadingDialog
                loadingDialog.showWithMessage(getResources().getString(R.string.LoginStarting));

                // Hide keyboard
                DeviceUtils.hideKeyboard(this);

                // Send SMS code to get the auth token
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConfig.KEY_COUNTRY_CODE, countryCode);
                params.put(AppConfig.KEY_PHONE_NUMBER, phoneNumber);
                // Formatting is stripped from the typed code before it is sent.
                params.put(AppConfig.KEY_SMS_CODE, code);
                params.put(AppConfig.KEY_DEVICE_ID, userSession.getAndroidId());
                params.put(AppConfig.KEY_DEVICE_MODEL, DeviceUtils.getDeviceName());
                params.put(AppConfig.KEY_DEVICE_OS, "Android");
                params.put(AppConfig.KEY_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
                params.put(AppConfig.KEY_DEVICE_PUSH_TOKEN, userSession.getToken());
                params.put(AppConfig.KEY_DEVICE_APP_VERSION, "11.13");

                ApiRequestTask verifyRequestTask = new ApiRequestTask(AppConfig.LOGIN_GET_TOKEN_PATH, params, verifyCallback);
                verifyRequestTask.start();
            }
        } else {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.NotConected));
        }
    }

    /**
     * On success the CardProfile is built from the returned "auth_token" and user object.
     * saveLogin then stores the session, which is what lets LoginActivity skip to home on later
     * launches.
     */
    JsonCallback verifyCallback = (ApiResponse response) -> {
        // Hide loading dialog
        loadingDialog.dismissSafely();

        // Check callback response
        if ( response.success ) {
            // If logged in correctly save the login data
            CardProfile loginInfo = new CardProfile(response.optString("auth_token"), response.optJsonObject(AppConfig.KEY_USER));

            userSession.saveLogin(loginInfo);

            // If login is OK, go to home view
            Intent gotoHomeIntent = new Intent(LoginVerifyActivity.this, HomeActivity.class);
            // The "justLogin" flag tells HomeActivity it was opened straight after verification.
            gotoHomeIntent.putExtra("justLogin",true);
            startActivity(gotoHomeIntent);
            finish();
        } else {
            response.showError(LoginVerifyActivity.this, R.string.UnknowError);
        }
    };

}
