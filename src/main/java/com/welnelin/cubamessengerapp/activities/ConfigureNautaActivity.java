/*
 * Lets the user enter a Nauta user and password and choose whether email goes over the internet
 * first. setupToolbar fills the form from userData and from a stored "1"/"0" flag. configureNauta
 * checks the input and saves the flag; if user and password match the stored ones, it just
 * finishes. With no stored user, it registers through AccountService behind a status dialog, and
 * onRegisterResult stores the credentials only on success. With a stored user, it stores the new
 * credentials locally and shows an info dialog. nautaUser and nautaPassword carry the entered
 * values from the click to the later callback.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.utils.AccountService;
import com.welnelin.cubamessengerapp.utils.StringEncoder;
import com.welnelin.cubamessengerapp.constants.AppConstants;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.JsonCallback;
import config.AppConfig;
import app.media.CommonUtils;

public class ConfigureNautaActivity extends CMActivity {

    private final static String TAG = "CMAPP_" + ConfigureNautaActivity.class.getSimpleName();

    @BindView(R.id.editNautaUser)
    EditText editNautaUser;
    @BindView(R.id.editNautaPassword)
    EditText editNautaPassword;
    @BindView(R.id.checkBoxEmailInternetFirst)
    CheckBox checkBoxEmailInternetFirst;

    @BindView(R.id.checkBoxCMEmailChange)
    CheckBox checkBoxCMEmailChange;
    @BindView(R.id.textCMEmail)
    TextView textCMEmail;
    @BindView(R.id.editCMEmail)
    EditText editCMEmail;

    /**
     * Read at click time and kept here, so the asynchronous register callback stores exactly the
     * values that were sent.
     */
    String nautaUser = "";
    String nautaPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.log(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_nauta);

        ButterKnife.bind(this);

        setupToolbar();
    }

    @Override
    void initialize() {
        super.initialize();
    }

    @Override
    void setupToolbar() {
        super.setupToolbar();

        editNautaUser.setText(userData.email);
        // Same font reset as the other password fields, with the characters still masked.
        editNautaPassword.setTypeface(Typeface.DEFAULT);
        editNautaPassword.setTransformationMethod(new PasswordTransformationMethod());
        // The password field is filled from userData.authToken, while the user field takes
        // userData.email.
        editNautaPassword.setText(userData.authToken);

        String strEmailInternetFirst = preferences.getString(AppConstants.EMAIL_INTERNET_FIRST_KEY);
        // Only the stored string "1" checks the box; any other value leaves the box as the layout
        // sets it.
        if (strEmailInternetFirst.equals("1"))
            checkBoxEmailInternetFirst.setChecked(true);
    }

    @OnClick(R.id.buttonSave)
    public void configureNauta(View view) {
        nautaUser = editNautaUser.getText().toString();
        nautaPassword = editNautaPassword.getText().toString();

        // If either field is empty, only an alert is shown; nothing is stored and the screen stays
        // open.
        if (nautaUser.isEmpty() || nautaPassword.isEmpty()) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Error),
                    getResources().getString(R.string.NautaError));
        }
        else {
            // The flag is written before the unchanged check, so even the plain finish path keeps
            // the checkbox choice.
            if (checkBoxEmailInternetFirst.isChecked())
                preferences.putString(AppConstants.EMAIL_INTERNET_FIRST_KEY, "1");
            else
                preferences.putString(AppConstants.EMAIL_INTERNET_FIRST_KEY, "0");

            String savedNautaUser = preferences.getString(AppConfig.PREF_NAUTA_USER);
            // The password key comes from com.welnelin.cubamessengerapp.app.AppConfig, while the
            // user key comes from config.AppConfig.
            String savedNautaPassword = preferences.getString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD);
            // When nothing changed, the screen closes with finish() rather than finishOk().
            if (nautaUser.equals(savedNautaUser) && nautaPassword.equals(CommonUtils.decryptDes(savedNautaPassword)))
                finish();
            else {
                // An empty stored user takes the registration path, where nothing is stored until
                // the callback reports success; otherwise the change is applied locally at once.
                if (preferences.getString(AppConfig.PREF_NAUTA_USER).isEmpty()) {
                    statusDialog.showWithMessage(getResources().getString(R.string.SendingMessage));

                    AccountService.register(this, userData.accountId, nautaUser, nautaPassword, requestCallback);
                } else {
                    preferences.putString(AppConfig.PREF_NAUTA_USER, nautaUser);
                    // Preferences keep the password encoded by StringEncoder, while
                    // userData.authToken keeps the plain text.
                    String encoded = StringEncoder.encode(nautaPassword);
                    preferences.putString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD, encoded);

                    userData.email = nautaUser;
                    userData.authToken = nautaPassword;

                    // The dialog's button calls onRechargeClick, which ends the screen with
                    // finishOk.
                    DialogUtils.showInfoDialog(this, getResources().getString(R.string.NautaMailChanged1),
                            (dialog, which) -> onRechargeClick(dialog, which)
                    );
                }
            }

        }
    }

    private void onRechargeClick(DialogInterface dialog, int which) {
        finishOk();
    }

    /**
     * Created with the activity, so AccountService.register always receives a callback that routes
     * to onRegisterResult.
     */
    JsonCallback requestCallback = response -> onRegisterResult(response);

    private void onRegisterResult(ApiResponse response) {
        AppLogger.log(TAG, "callback_register sendCompleted");

        // Runs before the outcome is checked, so the status dialog is dismissed on failure as
        // well.
        onActivityClosed(this);
        statusDialog.dismissSafely();

        // On success, the credentials are stored the same way as in the local path, but a
        // different message is shown.
        if (response.success) {
            preferences.putString(AppConfig.PREF_NAUTA_USER, nautaUser);
            String encoded = StringEncoder.encode(nautaPassword);
            preferences.putString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD, encoded);

            userData.email = nautaUser;
            userData.authToken = nautaPassword;

            DialogUtils.showInfoDialog(this, getResources().getString(R.string.NautaMailChanged),
                    (dialog, which) -> onUpdateClick(dialog, which)
            );
        } else
            response.showError(this, R.string.UnknowError);
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        finishOk();
    }

    /**
     * Only shows or hides the email label and field; their content is not read anywhere in this
     * class.
     */
    @OnClick(R.id.checkBoxCMEmailChange)
    public void checkBoxCMEmailChange(View view) {
        if (checkBoxCMEmailChange.isChecked()) {
            textCMEmail.setVisibility(View.VISIBLE);
            editCMEmail.setVisibility(View.VISIBLE);
        } else {
            textCMEmail.setVisibility(View.GONE);
            editCMEmail.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.checkBoxEmailInternetFirst)
    public void checkBoxEmailInternetFirst() {
        // The warning appears only when the box becomes checked; the flag itself is written only
        // when the save button is pressed.
        if (checkBoxEmailInternetFirst.isChecked()) {
            DialogUtils.showAlert(this, getResources().getString(R.string.Warning),
                    getResources().getString(R.string.CMEmailInternetFirstDescription));
        }
    }
}
