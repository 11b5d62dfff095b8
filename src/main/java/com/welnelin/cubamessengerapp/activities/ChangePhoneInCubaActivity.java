package com.welnelin.cubamessengerapp.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.AccountService;
import com.welnelin.cubamessengerapp.utils.DialogUtils;
import com.welnelin.cubamessengerapp.utils.Logger;
import com.welnelin.cubamessengerapp.utils.ResponseCallback;
import com.welnelin.cubamessengerapp.utils.ServerResponse;

public class ChangePhoneInCubaActivity extends CMActivity {
	private static final String TAG = "CMAPP_" + ChangePhoneInCubaActivity.class.getSimpleName();

	@BindView(R.id.editPhone) EditText editPhone;

    /**
     * This holds the prefixed number between the click and the async callback; savePhoneNumber
     * reads it.
     */
    String phoneNumber = "";

	ResponseCallback callback = (response) -> onSendCompleted(response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone_cuba);

		ButterKnife.bind(this);
        setupToolbar();
	}

	@OnClick(R.id.buttonSave)
	public void savePhone(View view) {
		// Spaces, hyphens and parentheses are removed, e.g. "(5) 123-4567" becomes "51234567".
		// Validation runs on this unprefixed form.
		phoneNumber = editPhone.getText().toString().replaceAll("[\\s\\-()]", "");
		if (!phoneNumber.isEmpty()) {
            if (AccountService.isValidPhone(phoneNumber)) {
                phoneNumber = AppConstants.PHONE_PREFIX + phoneNumber;
                // After the prefix is added, a number equal to the current username closes the
                // screen unchanged.
                if (phoneNumber.equals(userData.getUsername()))
                    finish();
                else if (userData.hasVerifiedPhone(preferences, phoneNumber)) {
                    savePhoneNumber();
			        DialogUtils.showMessage(this, getResources().getString(R.string.PhoneNumberChangedVerified), (dialog, id) -> {onRechargeClick(dialog, id);});
                }
                else {
				    statusDialog.show(getResources().getString(R.string.SendingMessage));
				    AccountService.sendVerification(this, phoneNumber, userData.email, userData.password, callback);
                }
            }
            else
                DialogUtils.showMessage(this, getResources().getString(R.string.Error), getResources().getString(R.string.BadPhoneNumber));
		} else
			DialogUtils.showMessage(this, getResources().getString(R.string.Error), getResources().getString(R.string.PhoneDataNumberError));
	}

    private void onRechargeClick(DialogInterface dialog, int which) {
        finishOk();
    }

    private void onSendCompleted(ServerResponse response) {
        Logger.log(TAG, "callback_register sendCompleted");
        // The status dialog is dismissed on both outcomes before the result is shown.
        onActivityClosed(this);
        statusDialog.dismiss();
        if (response.success) {
            savePhoneNumber();
            DialogUtils.showMessage(this, getResources().getString(R.string.PhoneNumberChanged), (dialog, id) -> {onUpdateClick(dialog, id);});
        }
        else
            DialogUtils.showMessage(this, response);
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        finishOk();
    }

    /**
     * The preference is written from getUsername after setPhone, so it matches what userData now
     * reports.
     */
    void savePhoneNumber() {
        userData.setPhone(phoneNumber);
        preferences.put(AppConstants.PREF_USERNAME, userData.getUsername());
    }

	@Override
	void initialize() {
		super.initialize();
	}

	@Override
	void setupToolbar() {
		super.setupToolbar();
        // The prefix is removed for editing; savePhone adds it back before comparing.
        editPhone.setText(userData.getUsername().replace(AppConstants.PHONE_PREFIX, ""));
    }
}
