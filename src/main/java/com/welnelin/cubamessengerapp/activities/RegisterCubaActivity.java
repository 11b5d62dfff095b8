/*
 * Registers a user who is in Cuba from a phone number, a mail account and a password. register
 * reads and checks the three fields, then sends them through AccountService with registerCallback.
 * The callback reads back the phoneNumber, email and password fields that register stored, so it
 * depends on register having run first. On success it saves the account to preferences and to the
 * Session, and opens MainActivity once the user closes the confirmation. Side links move a user
 * out of Cuba back to login, open a help mail, or show the log dialog.
 */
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
import com.welnelin.cubamessengerapp.utils.AccountService;
import app.media.DeviceUtils;
import com.welnelin.cubamessengerapp.utils.Session;
import com.welnelin.cubamessengerapp.utils.StringEncoder;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import app.media.LoadingDialog;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import com.welnelin.cubamessengerapp.helpers.Cuba;
import app.model.CardProfile;

public class RegisterCubaActivity extends Activity {
	private static final String logTag = "CMAPP_" + RegisterCubaActivity.class.getSimpleName();
	private Session session;
	/**
	 * Set by register right before sending and read again in registerCallback, so the saved data
	 * matches what was sent.
	 */
	String phoneNumber;
	String email;
	String password;
	private LoadingDialog progressDialog;
	@BindView(R.id.editPhone)
	EditText editPhone;
	@BindView(R.id.editEmail)
	EditText editEmail;
	@BindView(R.id.editPassword)
	EditText editPassword;
	JsonCallback registerCallback = new JsonCallback() {
		@Override
		public void onResponse(ApiResponse response) {
			AppLogger.log(logTag, "callback_register sendCompleted");
			CMActivity.onActivityClosed(RegisterCubaActivity.this);
			progressDialog.dismissSafely();
			if (response.success) {
				// Formar cadena telefono correcta y encriptar password
				PreferenceStore prefs = new PreferenceStore(getApplicationContext(), 0L);
				// The stored phone is the default country code prepended to the typed digits, and
				// the password is written to preferences only in its encoded form.
				// VerifyPhoneActivity later reads it back through CommonUtils.decryptDes.
				prefs.putString(AppConfig.PREF_PHONE_DATA_NUMBER, AppConfig.DEFAULT_COUNTRY_CODE + phoneNumber);
				prefs.putString(AppConstants.PREF_CLEARED_ON_REGISTER, "");
				prefs.putString(AppConfig.PREF_NAUTA_USER, email);
				prefs.putString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD, StringEncoder.encodePassword(password));
				prefs.putString(AppConstants.PREF_CLEARED_ON_REGISTER, "");
				// The session takes the account in Cuba: its phone, Nauta mail and password
				CardProfile user = CardProfile.getInstance(getApplicationContext());
				// substring(1) drops the first character of the country code constant before it
				// goes into the profile.
				user.countryCode = AppConfig.DEFAULT_COUNTRY_CODE.substring(1);
				user.setLocalNumber(phoneNumber);
				user.email = email;
				// The profile's authToken carries the password text as typed, not the encoded form
				// saved above.
				user.authToken = password;
				user.inCuba = true;
				session.saveLogin(user);
				// The close listener of this dialog is what moves on to MainActivity, so this
				// screen stays open until the user dismisses it.
				String message = String.format(getResources().getString(R.string.RegisterOKSentSMS), AppConfig.DEFAULT_COUNTRY_CODE + phoneNumber);
				DialogUtils.showInfoDialog(RegisterCubaActivity.this, message, (dlg, witch) ->
						startMainActivity(dlg, witch));
			}
			else {
				response.showError(RegisterCubaActivity.this, R.string.UnknowError);
			}
		}

		// finish removes the registration screen, so going back from MainActivity does not return
		// here.
		private void startMainActivity(DialogInterface dlg, int witch) {
			Intent i = new Intent(RegisterCubaActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		// The Session must exist before registerCallback or userOutCuba can run, because both use
		// it.
		session = new Session(getApplicationContext());
		setContentView(R.layout.activity_register_cuba);
		ButterKnife.bind(this);
		// Resetting the typeface keeps the password field in the default font while the
		// transformation masks its characters.
		editPassword.setTypeface(Typeface.DEFAULT);
		editPassword.setTransformationMethod(new PasswordTransformationMethod());
		progressDialog = new LoadingDialog(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The checks run in a fixed order and only the first problem found is shown: blank fields
	 * first, then Cuba.isValidNumber on the phone, then AccountService.isValidNautaEmail on the
	 * mail.
	 */
	@OnClick(R.id.buttonRegister)
	void register() {
		AppLogger.log(logTag, "register");
		DeviceUtils.hideKeyboard(this);
		phoneNumber = editPhone.getText().toString();
		// Each occurrence of the literal domain is rewritten to AppConfig.NAUTA_DOMAIN_SUFFIX
		// before validation, so the address that is checked and sent uses that suffix.
		email = editEmail.getText().toString().replace("@nauta.com.cu", AppConfig.NAUTA_DOMAIN_SUFFIX);
		password = editPassword.getText().toString();
		if (phoneNumber.isEmpty() || email.isEmpty() || password.isEmpty())
			DialogUtils.showAlertResources(this, R.string.Error, R.string.RegisterBlankData);
		else if (!Cuba.isValidNumber(phoneNumber))
			DialogUtils.showAlertResources(this, R.string.Error, R.string.BadPhoneNumberCuba);
		else if (!AccountService.isValidNautaEmail(email))
			DialogUtils.showAlertResources(this, R.string.Error, R.string.BadEmailNauta);
		else {
			// The progress dialog stays up until registerCallback dismisses it.
			progressDialog.showWithMessage(getResources().getString(R.string.SendingMessage));
			AccountService.sendRegistration(this, phoneNumber, email, password, registerCallback);
		}
	}

	/**
	 * The No button has no listener, so it only closes the dialog and nothing changes.
	 */
	@OnClick(R.id.textUserOutCuba)
	void userOutCuba() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.Confirmation)
				.setMessage(getResources().getString(R.string.UserOutCubaMessage))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The region is changed before logout. LoginActivity is then started with
						// a logout extra set to true, and this screen is closed.
						session.setRegion(2);
						session.logout();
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
		ContactNavigator.sendEmail(this, "Ayuda registro Android Cuba");
	}

	@OnClick(R.id.textSendLogs)
	void sendLogs() {
		AppLogger.showLogDialog(this);
	}
}
