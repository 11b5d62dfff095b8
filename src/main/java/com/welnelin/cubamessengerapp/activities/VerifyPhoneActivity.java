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
import com.welnelin.cubamessengerapp.api.ApiRequest;
import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.util.AccountService;
import com.welnelin.cubamessengerapp.util.DialogUtils;
import com.welnelin.cubamessengerapp.util.Logger;
import com.welnelin.cubamessengerapp.util.NetworkUtils;
import com.welnelin.cubamessengerapp.util.RequestParams;
import com.welnelin.cubamessengerapp.util.ResponseCallback;
import com.welnelin.cubamessengerapp.util.ServerResponse;
import com.welnelin.cubamessengerapp.util.StringEncoder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;

public class VerifyPhoneActivity extends CMActivity {
	private static final String logTag3 = "CMAPP_" + VerifyPhoneActivity.class.getSimpleName();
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
	ResponseCallback verifyCallback = new ResponseCallback() {
		@Override
		public void sendCompleted(ServerResponse response) {
			statusDialog.hide();
			if (response.success) {
				preferences.put(AppConstants.PREF_PHONE_VERIFICATION, StringEncoder.encodePhone(userData.getPhone()));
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
	ResponseCallback sendNewCodeCallback = response -> onSendNewCodeResponse(response);
	ResponseCallback changePhoneCallback = response -> onChangePhoneResponse(response);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.log(logTag3, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_phone);
		ButterKnife.bind(this);
		if (userData == null) {
			finish();
			return;
		}
		if (userData.isVerified(preferences)) {
			// Usuario ya validado
			finishOk();
		}
		else {
			setupToolbar();
		}
	}

	@OnClick(R.id.buttonVerifyCode)
	public void verifyCode(View view) {
		Logger.log(logTag3, "VerifyPhoneCode");
		String verifyCode = editVerifyCode.getText().toString();
		if (!verifyCode.isEmpty()) {
			if (userData.checkCode(verifyCode, userData.getPhone())) {
				if (userData.inCuba) {
					preferences.put(AppConstants.PREF_PHONE_VERIFICATION, verifyCode);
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
					HashMap<String, String> codes = RequestParams.build(AppConstants.ACTION_VERIFY_PHONE, userData);
					codes.put(AppConstants.PARAM_VERIFY_CODE, verifyCode);
					if (NetworkUtils.isConnected(getApplicationContext())) {
						statusDialog.show(getResources().getString(R.string.Saving));
						new ApiRequest(codes, verifyCallback).send();
					}
					else
						DialogUtils.showError(this, R.string.NoInternetError, R.string.VerifyNoInternet);
				}
			}
			else
				DialogUtils.showErrorText(this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneBad));
		}
		else
			DialogUtils.showErrorText(this, getResources().getString(R.string.Error), getResources().getString(R.string.VerifyPhoneEmpty));
	}

	private void onUpdateClick(DialogInterface dlg, int which) {
		finishOk();
	}

	@OnClick(R.id.textSendNewCode)
	public void sendNewCode(View view) {
		if (userData.inCuba)
			sendChangePhoneRequest();
		else {
			try {
				PhoneNumberUtil phone = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber phoneNumber = phone.parse(userData.getPhone(), "");
				String countryCode = Integer.toString(phoneNumber.getCountryCode());
				String areaCode = Long.toString(phoneNumber.getNationalNumber());
				HashMap<String, String> codes = RequestParams.build(AppConstants.ACTION_SEND_NEW_CODE, userData);
				codes.put(AppConstants.PARAM_COUNTRY_CODE, countryCode);
				codes.put(AppConstants.PARAM_PHONE_NUMBER, areaCode);

				if (NetworkUtils.isConnected(getApplicationContext())) {
					statusDialog.show(getResources().getString(R.string.SendingRequest));
					new ApiRequest(codes, sendNewCodeCallback).send();
				}
				else
					DialogUtils.showErrorText(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyError));
			} catch (Exception e) {
				Logger.logError(logTag3, e);
				DialogUtils.showErrorText(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyErrorBadNumber));
			}
		}
	}

	// Respuesta a la solicitud de un nuevo codigo
	private void onSendNewCodeResponse(ServerResponse response) {
		statusDialog.hide();

		if (response.success) { //Codigo enviado
			DialogUtils.showInfo(this, getResources().getString(R.string.VerifyPhone), String.format(getResources().getString(R.string.SentNewVerify), userData.getPhoneFormatted()));
		}
		else
			response.showError(this, R.string.SentNewVerifyError);
	}

	@OnClick(R.id.textPhoneChange)
	public void changePhone(View view) {
		Class<?> target = ChangePhoneOutCubaActivity.class;
		if (userData.inCuba)
			target = ChangePhoneInCubaActivity.class;
		Intent changeIntent = new Intent(this, target);
		startActivityForResult(changeIntent, 1001);
	}

	@OnClick(R.id.textNautaChange)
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

		String phoneNumber = userData.getPhone().replace(AppConstants.CUBA_PHONE_PREFIX, "");
		textVerifyMessage.setText(String.format(getResources().getString(R.string.VerifyMessage), phoneNumber));
		textVerifyMessage2.setText(String.format(getResources().getString(R.string.SaveVerifyMessage2), phoneNumber));

		if (userData.hideNetworkConfig) {
			textNetworkConfig.setVisibility(View.GONE);
			textMailInWifi.setVisibility(View.GONE);
		}
	}

	private void sendChangePhoneRequest() {
		statusDialog.show(getResources().getString(R.string.SendingRequest));
		AccountService.sendRegistration(this, userData.getPhone(), userData.email, userData.password, changePhoneCallback);
	}

	// Respuesta al reenvio del codigo por correo
	private void onChangePhoneResponse(ServerResponse response) {
		onActivityClosed(this);
		statusDialog.hide();

		if (response.success) { //Codigo enviado
			DialogUtils.showInfo(this, getResources().getString(R.string.VerifyPhone), String.format(getResources().getString(R.string.SentNewVerify), userData.getPhoneFormatted()));
		}
		else if (response.channel.equals("mail")) {
			if (response.errorCode == 2) {
				DialogUtils.showError(this, R.string.ErrorAuth, R.string.ErrorRegisterCubaAuth);
			}
			else {
				DialogUtils.showErrorText(this, getResources().getString(R.string.Error), getResources().getString(R.string.SentNewVerifyError));
			}
		}
		else if (response.errorCode == 1 && response.errorHost.equals("login.nauta.cu")) {
			DialogUtils.showError(this, R.string.ErrorAuth, R.string.NetworkWifiLoginNauta);
		}
		else
			DialogUtils.showError(this, R.string.Error, R.string.ErrorRegisterCubaWiFi);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(logTag3, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

		switch (requestCode) {
			case 1001:
				if (resultCode == Activity.RESULT_OK) {

					// Leer telefono de preferencias
					userData.setPhone(preferences.get(AppConstants.PREF_PHONE));
					// Verificar
					if (userData.isVerified(preferences))
						finishOk();
					else {
						stopCheckService();
						setupToolbar();
					}
				}
				break;
			case 1002:
				if (resultCode == Activity.RESULT_OK) {
					userData.email = preferences.get(AppConstants.PREF_EMAIL);
					userData.password = preferences.get(AppConstants.PREF_PASSWORD);
					// Verificar
					if (userData.isVerified(preferences))
						finishOk();
					else {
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
