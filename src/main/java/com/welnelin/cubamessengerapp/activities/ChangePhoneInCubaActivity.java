/*
 * Lets the user change the local phone number by entering digits without the country code.
 * savePhone normalizes and validates the input and adds DEFAULT_COUNTRY_CODE. It then either
 * finishes (number unchanged), saves at once (a stored verification code matches the number) or
 * sends a verification through AccountService. onSendCompleted handles that reply and saves only
 * when it reports success. Both success paths show a dialog and then call finishOk. The
 * phoneNumber field carries the prefixed number from savePhone to savePhoneNumber.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import app.media.CommonUtils;
import com.welnelin.cubamessengerapp.utils.AccountService;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.JsonCallback;
import config.AppConfig;
import com.welnelin.cubamessengerapp.helpers.Cuba;

public class ChangePhoneInCubaActivity extends CMActivity {
	private static final String TAG = "CMAPP_" + ChangePhoneInCubaActivity.class.getSimpleName();

	@BindView(R.id.editPhone) EditText editPhone;

    /**
     * Holds the number with the country code prefix once savePhone passes validation;
     * savePhoneNumber depends on that prefix being present.
     */
    String phoneNumber = "";

	JsonCallback callback = (response) -> onSendCompleted(response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_cuba);

		ButterKnife.bind(this);
        setupToolbar();
	}

	@OnClick(R.id.buttonSave)
	public void savePhone(View view) {
		// Spaces, hyphens and parentheses are removed before validation, so "(5) 123-4567" becomes
		// "51234567".
		phoneNumber = editPhone.getText().toString().replaceAll("[\\s\\-()]", "");
		if (!phoneNumber.isEmpty()) {
            if (Cuba.isValidNumber(phoneNumber)) {
                // The country code is added only after Cuba.isValidNumber has checked the local
                // digits.
                phoneNumber = AppConfig.DEFAULT_COUNTRY_CODE + phoneNumber;
                if (phoneNumber.equals(userData.getInternationalNumber()))
                    finish();
                else if (CommonUtils.makeCode(phoneNumber).equals(preferences.getString(AppConfig.PREF_PHONE_VERIFY_CODE))) {
                    savePhoneNumber();
			        DialogUtils.showInfoDialog(this, getResources().getString(R.string.PhoneNumberChangedVerified), (dialog, id) -> {onRechargeClick(dialog, id);});
                }
                else {
				    statusDialog.showWithMessage(getResources().getString(R.string.SendingMessage));
				    // The number is not saved here; that waits for onSendCompleted to report
				    // success.
				    AccountService.sendVerification(this, phoneNumber, userData.email, userData.authToken, callback);
                }
            }
            else
                DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.BadPhoneNumber));
		} else
			DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.PhoneDataNumberError));
	}

    private void onRechargeClick(DialogInterface dialog, int which) {
        finishOk();
    }

    private void onSendCompleted(ApiResponse response) {
        AppLogger.log(TAG, "callback_register sendCompleted");
        onActivityClosed(this);
        statusDialog.dismissSafely();
        // A failed send shows the error and keeps the old number, because savePhoneNumber runs
        // only on success.
        if (response.success) {
            savePhoneNumber();
            DialogUtils.showInfoDialog(this, getResources().getString(R.string.PhoneNumberChanged), (dialog, id) -> {onUpdateClick(dialog, id);});
        }
        else
            response.showError(this, R.string.UnknowError);
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        finishOk();
    }

    /**
     * The preference and the session are written after setLocalNumber, so they match what
     * userData now reports.
     */
    void savePhoneNumber() {
        // The country code is removed by its length, which assumes phoneNumber starts with
        // DEFAULT_COUNTRY_CODE, as savePhone guarantees before either call path.
        userData.setLocalNumber(phoneNumber.substring(AppConfig.DEFAULT_COUNTRY_CODE.length()));
        preferences.putString(AppConfig.PREF_PHONE_DATA_NUMBER, userData.getInternationalNumber());
        settings.saveCountryAndPhone(userData.countryCode, userData.getLocalNumber());
    }

	@Override
	void initialize() {
		super.initialize();
	}

	@Override
	void setupToolbar() {
		super.setupToolbar();
        // The country code is removed so the field shows the same local form that savePhone
        // expects as input.
        editPhone.setText(userData.getInternationalNumber().replace(AppConfig.DEFAULT_COUNTRY_CODE, ""));
    }
}
