/*
 * Lets the user replace the account email address. It fills the field with the current address,
 * checks the trimmed input when Save is tapped, and only then sends a change-email request through
 * ApiRequestTask. The shared callback reacts to the reply by updating userData, the stored
 * settings and a preference, and then calls finishOk once the user dismisses the info dialog. A
 * save with the address unchanged, or with an address equal to the user's international number,
 * ends the screen without any request.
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
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.StringEncoder;

import java.util.HashMap;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import network.ApiRequestTask;
import app.media.CommonUtils;

public class ChangeEmailOutCubaActivity extends CMActivity {
	private static final String TAG = "CMAPP_" + ChangeEmailOutCubaActivity.class.getSimpleName();

	@BindView(R.id.editEmail) EditText editEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email);

		ButterKnife.bind(this);
		// Without user data there is nothing to edit, so the screen closes before setupToolbar,
		// which reads userData.email.
		if (userData == null) {
			finish();
			return;
		}
		setupToolbar();
	}

	@OnClick(R.id.buttonSave)
	public void savePhone(View view) {
		String email = editEmail.getText().toString().trim();
		// The checks run in this order: an unchanged address just finishes, an empty one shows
		// ChangeEmailError, and a malformed one shows ChangeEmailError2.
		if (!userData.email.equals(email)) {
			if (!email.isEmpty()) {
				if (CommonUtils.isValidEmail(email))
					saveEmail(email);
				else
					DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError2));
			}
			else
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError));
		}
		else
			finish();
	}

	private void saveEmail(String email) {
		// An address equal to userData's international number is not sent, and the screen finishes
		// as if nothing had changed.
		if (!email.equals(userData.getInternationalNumber())) {
			HashMap<String, String> params;
			// The base parameters come from the action and userData, and the new address is then
			// added under PARAM_NEW_EMAIL.
			params = ContactNavigator.buildContactParams(com.welnelin.cubamessengerapp.config.AppConstants.ACTION_CHANGE_EMAIL, userData);
			params.put(com.welnelin.cubamessengerapp.config.AppConstants.PARAM_NEW_EMAIL, email);
			// Without a network nothing is sent and no progress dialog is shown, only the
			// no-internet alert.
			if (ApiClient.isNetworkAvailable(getApplicationContext())) {
				statusDialog.showWithMessage(getResources().getString(R.string.Saving));
				new ApiRequestTask(RequestParams.apiUrl, params, callback).start();
			} else
				DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
		}
		else
			finish();
	}

	/**
	 * The progress dialog is dismissed before either branch. On success the new address is read
	 * from the field again when the reply arrives, not taken from the value that was sent, and the
	 * PREF_EMAIL_CHANGE preference is set to an empty string.
	 */
	JsonCallback callback = new JsonCallback() {
		@Override
		public void onResponse(ApiResponse response) {
			statusDialog.dismissSafely();
			if (response.success) {
				preferences.putString(AppConstants.PREF_EMAIL_CHANGE, "");
				userData.email = editEmail.getText().toString().trim();
				settings.setUserEmail(userData.email);
				DialogUtils.showInfoDialog(ChangeEmailOutCubaActivity.this, String.format(getResources().getString(R.string.EmailChanged), userData.email), (dialog, id) -> {returnToSettings(dialog, id); });
			} else
				response.showError(ChangeEmailOutCubaActivity.this, R.string.UnknowError);
		}

		private void returnToSettings(DialogInterface dialog, int id) {
			finishOk();
		}
	};

	@Override
	void initialize() {
		super.initialize();
	}

	@Override
	void setupToolbar() {
		super.setupToolbar();
		// Filling in the current address means a Save with no edits takes the unchanged path in
		// savePhone and finishes.
		editEmail.setText(userData.email);
	}
}
