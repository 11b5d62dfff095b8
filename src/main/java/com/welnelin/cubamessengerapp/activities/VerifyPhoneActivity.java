/*
 * Verifies the signed-in user's phone number. The expected code is computed on the device from the
 * international number with CommonUtils.makeCode, so verifyCode compares it locally. A user in
 * Cuba is accepted right away; anyone else must also report the code to the server through
 * ApiRequestTask. A request for a new code takes a route that depends on location: a fresh
 * registration through AccountService in Cuba, a send-new-code request elsewhere. Changing the
 * phone or mail settings opens another screen. onActivityResult then reloads the changed values
 * and re-runs the isSupported check, calling finishOk when it passes.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.utils.AccountService;
import com.welnelin.cubamessengerapp.utils.StringEncoder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;

import app.media.ApiClient;
import app.media.CommonUtils;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import app.media.DialogUtils;
import app.media.JsonCallback;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import config.AppConfig;
import network.ApiRequestTask;

public class VerifyPhoneActivity extends CMActivity {
	private static final String logTag = "CMAPP_" + VerifyPhoneActivity.class.getSimpleName();
	@BindView(R.id.textVerifyMessage)
	TextView textVerifyMessage;
	@BindView(R.id.textVerifyMessage2)
	TextView textVerifyMessage2;
	@BindView(R.id.editVerifyCode)
	EditText editVerifyCode;
	@BindView(R.id.textNetworkConfig)
	TextView textNetworkConfig;
	@BindView(R.id.textMailInWifi)
	TextView textMailInWifi;
	/**
	 * Runs after the server accepts the code. It stores the code derived from the number, which
	 * equals the typed one because verifyCode sends it only after a match. The dialog cannot be
	 * cancelled, so its button leading to finishOk is the only way on.
	 */
	JsonCallback verifyCallback = new JsonCallback() {
		@Override
		public void onResponse(ApiResponse response) {
			statusDialog.dismissSafely();
			if (response.success) {
				preferences.putString(AppConfig.PREF_PHONE_VERIFY_CODE, CommonUtils.makeCode(userData.getInternationalNumber()));
				new AlertDialog.Builder(VerifyPhoneActivity.this)
						.setTitle(R.string.Phone)
						.setMessage(R.string.VerifyOK)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setCancelable(false)
						.setPositiveButton(R.string.OK,
								(dlg, which) -> finishAfterVerify(dlg, which))
						.show();
			}
			else
				response.showError(VerifyPhoneActivity.this, R.string.UnknowError);
		}

		private void finishAfterVerify(DialogInterface dlg, int which) {
			finishOk();
		}
	};
	JsonCallback sendNewCodeCallback = response -> onSendNewCodeResponse(response);
	JsonCallback changePhoneCallback = response -> onChangePhoneResponse(response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLogger.log(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		ButterKnife.bind(this);
		// Every handler below reads userData, so without it the screen closes at once.
		if (userData == null) {
			finish();
			return;
		}
		// A number that isSupported already accepts skips this screen; setupToolbar, which fills
		// the messages, runs only when it does not.
		if (userData.isSupported(preferences)) {
			// Usuario ya validado
			finishOk();
		}
		else {
			setupToolbar();
		}
	}

	/**
	 * An empty input and a mismatch are each reported without any request. A typed code is
	 * accepted only if it equals makeCode of the current international number.
	 */
	@OnClick(R.id.buttonVerifyCode)
	public void verifyCode(View view) {
		AppLogger.log(logTag, "VerifyPhoneCode");
		String verifyCode = editVerifyCode.getText().toString();
		if (!verifyCode.isEmpty()) {
			if (CommonUtils.makeCode(userData.getInternationalNumber()).equals(verifyCode)) {
				// In Cuba the check is purely local: the code is saved to preferences and the user
				// moves on with no network call.
				if (userData.inCuba) {
					preferences.putString(AppConfig.PREF_PHONE_VERIFY_CODE, verifyCode);
					new AlertDialog.Builder(this)
							.setTitle(R.string.Phone)
							.setMessage(R.string.VerifyOK)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setCancelable(false)
							.setPositiveButton(R.string.Continue,
									(dlg, which) -> onUpdateClick(dlg, which))
							.show();
				}
				else {
					HashMap<String, String> codes = ContactNavigator.buildContactParams(com.welnelin.cubamessengerapp.app.AppConfig.API_VERIFIED, userData);
					codes.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_VERIFIEDCODE, verifyCode);
					// With no connection nothing is sent and the status dialog is never shown, so
					// there is nothing to dismiss later.
					if (ApiClient.isNetworkAvailable(getApplicationContext())) {
						statusDialog.showWithMessage(getResources().getString(R.string.Saving));
						new ApiRequestTask(RequestParams.apiUrl, codes, verifyCallback).start();
					}
					else
						DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.VerifyNoInternet);
				}
			}
			else
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneBad));
		}
		else
			DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneEmpty));
	}

	private void onUpdateClick(DialogInterface dlg, int which) {
		finishOk();
	}

	/**
	 * Outside Cuba the stored number is split with libphonenumber. Parsing with an empty region
	 * succeeds only for a number in international form with a leading plus, and any exception is
	 * reported as a bad number.
	 */
	@OnClick(R.id.textSendNewCode)
	public void sendNewCode(View view) {
		if (userData.inCuba)
			sendChangePhoneRequest();
		else {
			try {
				PhoneNumberUtil phone = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber = phone.parse(userData.getInternationalNumber(), "");
				String countryCode = Integer.toString(phoneNumber.getCountryCode());
				// areaCode receives the whole national number; for example, +1 202 555 0100 gives
				// countryCode "1" and areaCode "2025550100".
				String areaCode = Long.toString(phoneNumber.getNationalNumber());
				HashMap<String, String> codes = ContactNavigator.buildContactParams(AppConstants.ACTION_SEND_NEW_CODE, userData);
				codes.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_COUNTRYCODE, countryCode);
				codes.put(com.welnelin.cubamessengerapp.app.AppConfig.API_PARAM_PHONE, areaCode);

				if (ApiClient.isNetworkAvailable(getApplicationContext())) {
					statusDialog.showWithMessage(getResources().getString(R.string.SendingRequest));
					new ApiRequestTask(RequestParams.apiUrl, codes, sendNewCodeCallback).start();
				}
				else
					DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyError));
			} catch (Exception e) {
				AppLogger.logException(logTag, e);
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyErrorBadNumber));
			}
		}
	}

	// Respuesta a la solicitud de un nuevo codigo
	private void onSendNewCodeResponse(ApiResponse response) {
		// Dismisses the status dialog shown by sendNewCode before reporting the outcome.
		statusDialog.dismissSafely();

		if (response.success) { //Codigo enviado
			DialogUtils.showInfo(this, getResources().getString(R.string.VerifyPhone), String.format(getResources().getString(R.string.SentNewVerify), userData.getFormattedNumber()));
		}
		else
			response.showError(this, R.string.SentNewVerifyError);
	}

	@OnClick(R.id.textChangePhone)
	public void changePhone(View view) {
		// The change screen depends on location, and both screens come back through request code
		// 1001.
		Class<?> target = ChangePhoneOutCubaActivity.class;
		if (userData.inCuba)
			target = ChangePhoneInCubaActivity.class;
		Intent changeIntent = new Intent(this, target);
		startActivityForResult(changeIntent, 1001);
	}

	@OnClick(R.id.textNetworkConfig)
	public void changeNauta(View view) {
		Intent changeIntent = new Intent(this, ConfigureNautaActivity.class);
		startActivityForResult(changeIntent, 1002);
	}

	@OnClick(R.id.textMailInWifi)
	public void changeWiFi(View view) {
		Intent changeIntent = new Intent(this, ConfigureMailInWiFiActivity.class);
		startActivityForResult(changeIntent, 1003);
	}

	@Override
	void initialize() {
		super.initialize();
	}

	@Override
	void setupToolbar() {
		super.setupToolbar();

		// The default country code is stripped from the international number before the number is
		// put into both messages.
		String phoneNumber = userData.getInternationalNumber().replace(AppConfig.DEFAULT_COUNTRY_CODE, "");
		textVerifyMessage.setText(String.format(getResources().getString(R.string.VerifyMessage), phoneNumber));
		textVerifyMessage2.setText(String.format(getResources().getString(R.string.SaveVerifyMessage2), phoneNumber));

		// The network and mail-over-WiFi links are offered only in Cuba. This method can run again
		// after a settings change, and it only ever hides them, never shows them again.
		if (!userData.inCuba) {
			textNetworkConfig.setVisibility(View.GONE);
			textMailInWifi.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the registration again with the stored number, mail and authToken; the reply reaches
	 * onChangePhoneResponse through changePhoneCallback.
	 */
	private void sendChangePhoneRequest() {
		statusDialog.showWithMessage(getResources().getString(R.string.SendingRequest));
		AccountService.sendRegistration(this, userData.getInternationalNumber(), userData.email, userData.authToken, changePhoneCallback);
	}

	// Respuesta al reenvio del codigo por correo
	private void onChangePhoneResponse(ApiResponse response) {
		// Failures are sorted by the response. A reply from the mail channel tells errorCode 2
		// apart from other errors. Otherwise, errorCode 1 with one specific errorMessage gets its
		// own login alert, and everything else falls to the WiFi registration error.
		onActivityClosed(this);
		statusDialog.dismissSafely();

		if (response.success) { //Codigo enviado
			DialogUtils.showInfo(this, getResources().getString(R.string.VerifyPhone), String.format(getResources().getString(R.string.SentNewVerify), userData.getFormattedNumber()));
		}
		else if ("mail".equals(response.extras.get("channel"))) {
			if (response.errorCode == 2) {
				DialogUtils.showAlertResources(this, R.string.ErrorAuth, R.string.ErrorRegisterCubaAuth);
			}
			else {
				DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyError));
			}
		}
		else if (response.errorCode == 1 && response.errorMessage.equals("login.nauta.cu")) {
			DialogUtils.showAlertResources(this, R.string.ErrorAuth, R.string.NetworkWifiLoginNauta);
		}
		else
			DialogUtils.showAlertResources(this, R.string.Error, R.string.ErrorRegisterCubaWiFi);
	}

	/**
	 * Only 1001 and 1002 are handled, and only on RESULT_OK. Returning from
	 * ConfigureMailInWiFiActivity with 1003, or any cancelled result, leaves everything as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.log(logTag, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

		switch (requestCode) {
			case 1001:
				// The new number is read from settings; the returned data Intent is not read.
				if (resultCode == Activity.RESULT_OK) {

					// Leer telefono de la sesion
					userData.setLocalNumber(settings.getUserPhone());
					// Verificar
					if (userData.isSupported(preferences))
						finishOk();
					else {
						// If the new number still needs verification, the check service is stopped
						// and the messages are refreshed to show it.
						stopCheckService();
						setupToolbar();
					}
				}
				break;
			case 1002:
				if (resultCode == Activity.RESULT_OK) {
					userData.email = preferences.getString(AppConfig.PREF_NAUTA_USER);
					// The stored password is decrypted with CommonUtils.decryptDes and kept as
					// authToken, which sendChangePhoneRequest sends later.
					userData.authToken = CommonUtils.decryptDes(preferences.getString(com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD));
					// Verificar
					if (userData.isSupported(preferences))
						finishOk();
					else {
						// The notice that the mail changed is shown only to users outside Cuba.
						if (!userData.inCuba)
							DialogUtils.showInfo(this, getResources().getString(R.string.PhoneData), getResources().getString(R.string.NautaMailChanged));
						stopCheckService();
						setupToolbar();
					}
				}
				break;
		}
	}
}
