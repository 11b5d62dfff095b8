package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.storage.PreferenceStore;
import com.welnelin.cubamessengerapp.util.AccountService;
import com.welnelin.cubamessengerapp.util.AudioSession;
import com.welnelin.cubamessengerapp.util.DialogUtils;
import com.welnelin.cubamessengerapp.util.Logger;
import com.welnelin.cubamessengerapp.util.ProgressDialog;
import com.welnelin.cubamessengerapp.util.RequestParams;
import com.welnelin.cubamessengerapp.util.ResponseCallback;
import com.welnelin.cubamessengerapp.util.ServerResponse;
import com.welnelin.cubamessengerapp.util.Session;
import com.welnelin.cubamessengerapp.util.StringEncoder;

public class RegisterCubaActivity extends Activity {
	private static final String logTag = "CMAPP_" + RegisterCubaActivity.class.getSimpleName();
	private Session session;
	String phoneNumber;
	String email;
	String password;
	private ProgressDialog progressDialog;
	@BindView(R.id.editPhone)
	EditText editPhone;
	@BindView(R.id.editEmail)
	EditText editEmail;
	@BindView(R.id.editPassword)
	EditText editPassword;
	ResponseCallback registerCallback = new ResponseCallback() {
		@Override
		public void sendCompleted(ServerResponse response) {
			Logger.log(logTag, "callback_register sendCompleted");
			CMActivity.onActivityClosed(RegisterCubaActivity.this);
			progressDialog.hide();
			if (response.success) {
				// Formar cadena telefono correcta y encriptar password
				PreferenceStore prefs = new PreferenceStore(getApplicationContext(), 0L);
				prefs.put(AppConstants.PREF_PHONE, AppConstants.CUBA_PHONE_PREFIX + phoneNumber);
				prefs.put(AppConstants.PREF_CLEARED_ON_REGISTER, "");
				prefs.put(AppConstants.PREF_EMAIL, email);
				prefs.put(AppConstants.PREF_PASSWORD, StringEncoder.encodePassword(password));
				prefs.put(AppConstants.PREF_CLEARED_ON_REGISTER, "");
				session.reload();
				String message = String.format(getResources().getString(R.string.RegisterOKSentSMS), AppConstants.CUBA_PHONE_PREFIX + phoneNumber);
				DialogUtils.showMessage(RegisterCubaActivity.this, message, (dlg, witch) ->
						startMainActivity(dlg, witch));
			}
			else {
				DialogUtils.showResponseError(RegisterCubaActivity.this, response);
			}
		}

		private void startMainActivity(DialogInterface dlg, int witch) {
			Intent i = new Intent(RegisterCubaActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		session = new Session(getApplicationContext());
		setContentView(R.layout.activity_register_cuba);
		ButterKnife.bind(this);
		editPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTransformationMethod(new PasswordTransformationMethod());
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@OnClick(R.id.buttonRegister)
	void register() {
		Logger.log(logTag, "register");
		AudioSession.stop(this);
		phoneNumber = editPhone.getText().toString();
		email = editEmail.getText().toString().replace("@nauta.com.cu", AppConstants.NAUTA_MAIL_DOMAIN);
		password = editPassword.getText().toString();
		if (phoneNumber.isEmpty() || email.isEmpty() || password.isEmpty())
			DialogUtils.showError(this, R.string.Error, R.string.RegisterBlankData);
		else if (!AccountService.isValidCubaPhone(phoneNumber))
			DialogUtils.showError(this, R.string.Error, R.string.BadPhoneNumberCuba);
		else if (!AccountService.isValidNautaEmail(email))
			DialogUtils.showError(this, R.string.Error, R.string.BadEmailNauta);
		else {
			progressDialog.show(getResources().getString(R.string.SendingMessage));
			AccountService.sendRegistration(this, phoneNumber, email, password, registerCallback);
		}
	}

	@OnClick(R.id.textUserOutCuba)
	void userOutCuba() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.Confirmation)
				.setMessage(getResources().getString(R.string.UserOutCubaMessage))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						session.setUserType(2);
						session.save();
						session.clearSession();
						Intent i = new Intent(RegisterCubaActivity.this, LoginActivity.class);
						i.putExtra("logout", true);
						startActivity(i);
						finish();
					}
				})
				.setNegativeButton(R.string.No, null)
				.show();
	}

	@OnClick(R.id.textSendContactMail)
	void sendContactMail() {
		RequestParams.sendSupportMail(this, "Ayuda registro Android Cuba");
	}

	@OnClick(R.id.textSendLogs)
	void sendLogs() {
		Logger.sendLogs(this);
	}
}
