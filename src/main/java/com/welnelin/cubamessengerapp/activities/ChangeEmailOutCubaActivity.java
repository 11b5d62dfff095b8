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
import com.welnelin.cubamessengerapp.api.ApiRequest;
import com.welnelin.cubamessengerapp.utils.DialogUtils;
import com.welnelin.cubamessengerapp.utils.Logger;
import com.welnelin.cubamessengerapp.utils.NetworkUtils;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import com.welnelin.cubamessengerapp.utils.ResponseCallback;
import com.welnelin.cubamessengerapp.utils.ServerResponse;
import com.welnelin.cubamessengerapp.utils.StringEncoder;

import java.util.HashMap;

public class ChangeEmailOutCubaActivity extends CMActivity {
	private static final String TAG = "CMAPP_" + ChangeEmailOutCubaActivity.class.getSimpleName();

	@BindView(R.id.editEmail) EditText editEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_email);

		ButterKnife.bind(this);
		// Closing here, before setupToolbar, is required: setupToolbar reads userData.email, which
		// would fail with no user.
		if (userData == null) {
			finish();
			return;
		}
		// This must run after ButterKnife.bind, because setupToolbar writes to the bound
		// editEmail.
		setupToolbar();
	}

	@OnClick(R.id.buttonSave)
	public void savePhone(View view) {
		// The input is trimmed here and again in the callback, so both see the same value.
		String email = editEmail.getText().toString().trim();
		// An unchanged email just closes the screen without a request. The empty check comes only
		// after this comparison.
		if (!userData.email.equals(email)) {
			if (!email.isEmpty()) {
				if (StringEncoder.isValidEmail(email))
					saveEmail(email);
				else
					DialogUtils.showMessage(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError2));
			}
			else
				DialogUtils.showMessage(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError));
		}
		else
			finish();
	}

	private void saveEmail(String email) {
		// An email equal to the current username closes the screen without sending anything.
		if (!email.equals(userData.getUsername())) {
			HashMap<String, String> params;
			params = RequestParams.build(AppConstants.ACTION_CHANGE_EMAIL, userData);
			params.put(AppConstants.PARAM_NEW_EMAIL, email);
			// When offline, no status dialog is shown and no request is sent, so there is nothing
			// to dismiss.
			if (NetworkUtils.isConnected(getApplicationContext())) {
				statusDialog.show(getResources().getString(R.string.Saving));
				new ApiRequest(params, callback).execute();
			} else
				DialogUtils.showMessage(this, R.string.NoInternetError, R.string.NoInternetDescription);
		}
		else
			finish();
	}

	ResponseCallback callback = new ResponseCallback() {
		@Override
		public void sendCompleted(ServerResponse response) {
			// The dialog is dismissed first so it closes on both success and error.
			statusDialog.dismiss();
			if (response.success) {
				// A successful change clears the stored pending email change.
				preferences.put(AppConstants.PREF_EMAIL_CHANGE, "");
				// The field is read again here; the submitted value is not kept anywhere.
				userData.email = editEmail.getText().toString().trim();
				settings.setEmail(userData.email);
				DialogUtils.showMessage(ChangeEmailOutCubaActivity.this, String.format(getResources().getString(R.string.EmailChanged), userData.email), (dialog, id) -> {returnToSettings(dialog, id); });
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
		// Pre-filling the current email means an untouched save ends in the unchanged branch and
		// just finishes.
		editEmail.setText(userData.email);
	}
}
