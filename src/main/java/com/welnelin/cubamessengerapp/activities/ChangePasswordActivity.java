/*
 * Lets the user change the account password by entering the current password and the new one
 * twice. ChangePasswordOnClick checks the input and the network, then sends an update-password
 * request with the user's email. The callback stores the new password in settings and shows a
 * confirmation dialog. Dismissing that dialog ends the activity with RESULT_OK and the new
 * password in the result intent. setupToolbar, called from onCreate after binding, masks all three
 * fields.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;

import java.util.HashMap;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.JsonCallback;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import network.ApiRequestTask;

public class ChangePasswordActivity extends CMActivity {
	private static final String TAG = "CMAPP_" + ChangePasswordActivity.class.getSimpleName();

	@BindView(R.id.editActualPassword) EditText editActualPassword;
	@BindView(R.id.editNewPassword) EditText editNewPassword;
	@BindView(R.id.editNewPasswordRepeat) EditText editNewPasswordRepeat;

	/**
	 * On success the new password is read from the field again when the reply arrives. The same
	 * value is saved to settings and captured by the dialog lambda, so what is stored and what is
	 * returned always match.
	 */
	JsonCallback callback = new JsonCallback() {
		@Override
		public void onResponse(ApiResponse response) {
			statusDialog.dismissSafely();

			if (response.success) {
				String newPassword = editNewPassword.getText().toString();
				settings.setPassword(newPassword);
				DialogUtils.showInfoDialog(ChangePasswordActivity.this, getResources().getString(R.string.ChangePasswordOK), (dialog, id) -> {finishWithPassword(newPassword, dialog, id);});
			} else {
				response.showError(ChangePasswordActivity.this, R.string.ChangePasswordError);
			}
		}

		// The caller gets the new password under the "userPassword" extra with RESULT_OK. No
		// result is set on failure, because this path is reached only from the success dialog.
		private void finishWithPassword(String newPassword, DialogInterface dialog, int id) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("userPassword", newPassword);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		ButterKnife.bind(this);
		setupToolbar();
	}

	@OnClick(R.id.buttonSave)
	public void ChangePasswordOnClick(View view) {
		String actualPassword = editActualPassword.getText().toString();
		String newPassword = editNewPassword.getText().toString();
		String newPasswordRepeat = editNewPasswordRepeat.getText().toString();
		// The current and new passwords must both be non-empty. The repeat field is checked only
		// for equality with the new one, so "abc" and "abd" give ChangePasswordRepeatDiff.
		if (!actualPassword.isEmpty() && !newPassword.isEmpty()) {
			if (!newPassword.equals(newPasswordRepeat))
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangePasswordRepeatDiff));
			else
			if (ApiClient.isNetworkAvailable(getApplicationContext())) {
				statusDialog.showWithMessage(getResources().getString(R.string.ChangePasswordSending));
				// FN_KEY selects the update-password call on the API URL. The email identifies the
				// account, and the current password is sent next to the new one.
				HashMap<String, String> params = new HashMap<>();
				params.put(AppConfig.FN_KEY, com.welnelin.cubamessengerapp.app.AppConfig.API_UPDATEPASSWORD);
				params.put(AppConfig.KEY_USER_EMAIL, userData.email);
				params.put(AppConfig.KEY_PASSWORD, actualPassword);
				params.put(AppConfig.KEY_NEW_PASSWORD, newPassword);
				new ApiRequestTask(RequestParams.apiUrl, params, callback).start();
			} else
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangePasswordNotConnected));
		} else {
			DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangePasswordEmpty));
		}
	}

	@Override
	void initialize() {
		super.initialize();
	}

	@Override
	void setupToolbar() {
		super.setupToolbar();
		// Each field gets the default typeface and a password transformation, so its text is shown
		// masked.
		editActualPassword.setTypeface(Typeface.DEFAULT);
		editActualPassword.setTransformationMethod(new PasswordTransformationMethod());
		editNewPassword.setTypeface(Typeface.DEFAULT);
		editNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		editNewPasswordRepeat.setTypeface(Typeface.DEFAULT);
		editNewPasswordRepeat.setTransformationMethod(new PasswordTransformationMethod());
	}
}
