/*
 * Lets the user change the account email address or only the promotional e-mail opt-in. saveEmail
 * decides which server request to send, if any, after checking the address and the network; it
 * shows a progress message and hands the reply to EmailChangeCallback or PromoChangeCallback.
 * Those callbacks keep a reference to this screen and read binding and user from it, so they are
 * left package-visible.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.ChangeEmailBinding;
import app.media.ApiClient;
import app.media.CommonUtils;
import app.media.DialogUtils;
import app.media.JsonCallback;
import network.ApiRequestTask;

import java.util.HashMap;

public class ChangeEmailActivity extends BaseActivity {

  // constants
  private static final String TAG = "CMAPP_" + ChangeEmailActivity.class.getSimpleName();
  /**
   * Read by the callbacks to get the entered address and checkbox state.
   */
  ChangeEmailBinding binding;

  @Override
  void onSessionReset() {
    super.onSessionReset();
    // Binding user as the view model fills the email field and checkbox from the current account.
    binding.setViewModel(user);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ChangeEmailBinding.inflate(getLayoutInflater());
    View view = binding.getRoot();
    setContentView(view);
    if (user == null) {
      finish();
    }
    onSessionReset();
  }

  /**
   * Saves the new email address or the changed promotional e-mail choice.
   */
  public void saveEmail(View view) {
    // Trimmed here, and trimmed the same way by EmailChangeCallback when it stores the address.
    String newEmail = binding.editEmail.getText().toString().trim();
    // email didn't change, check whether the promotional choice did.
    if (user.email.equals(newEmail)) {
      // With the same address, only a changed checkbox sends a request; if nothing changed the
      // screen just closes.
      if (user.emailPromo != binding.checkBox.isChecked()) {
        if (ApiClient.isNetworkAvailable(getApplicationContext())) {
          appHelper.showWithMessage(getResources().getString(R.string.Saving));
          HashMap<String, String> params = new HashMap<>();
          params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
          params.put(AppConfig.KEY_EMAIL_PROMO, binding.checkBox.isChecked() ? "1" : "0");
          // The progress message shown here is dismissed by the callback when the reply arrives.
          new ApiRequestTask(AppConfig.USER_UPDATE_EMAIL_PROMO_PATH, params, promoChangeCallback).runAsync();
        } else {
          DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
        }
      } else {
        finish();
      }
    } else {
      // An empty and a malformed address get different error messages, and neither sends anything.
      if (newEmail.isEmpty()) {
        DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError));
      } else {
        if (CommonUtils.isValidEmail(newEmail)) {
          if (ApiClient.isNetworkAvailable(getApplicationContext())) {
            appHelper.showWithMessage(getResources().getString(R.string.Saving));
            HashMap<String, String> params = new HashMap<>();
            params.put(AppConfig.KEY_AUTH_TOKEN, user.authToken);
            params.put(AppConfig.KEY_EMAIL, newEmail);
            // Sends the promo choice along with the new address, so both change in one request.
            params.put(AppConfig.KEY_EMAIL_PROMO, binding.checkBox.isChecked() ? "1" : "0");
            new ApiRequestTask(AppConfig.USER_UPDATE_EMAIL_PATH, params, emailChangeCallback).runAsync();
          } else {
            DialogUtils.showAlertResources(this, R.string.NoInternetError, R.string.NoInternetDescription);
          }
        } else {
          DialogUtils.showAlert(this, getResources().getString(R.string.Error), getResources().getString(R.string.ChangeEmailError2));
        }
      }
    }
  }

  /**
   * Each callback holds this screen as its owner to update user and show dialogs.
   */
  JsonCallback emailChangeCallback = new EmailChangeCallback(this);
  JsonCallback promoChangeCallback = new PromoChangeCallback(this);

  @Override
  void initViews() {
    super.initViews();
  }
}
