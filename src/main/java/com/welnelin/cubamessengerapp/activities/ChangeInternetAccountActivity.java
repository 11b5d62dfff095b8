/*
 * Lets the user set or clear the internet account address, stored only in local config with no
 * server call. saveEmail checks the input and saveInternetAccount stores it and closes the screen
 * with RESULT_OK after a confirmation dialog.
 */
package com.welnelin.cubamessengerapp.activities;

import android.os.Bundle;
import android.view.View;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.databinding.ActivityChangeInternetAccountBinding;
import app.media.CommonUtils;
import app.media.DialogUtils;

public class ChangeInternetAccountActivity extends BaseActivity {

  // constants
  private static final String TAG = "CMAPP_" + ChangeInternetAccountActivity.class.getSimpleName();
  private ActivityChangeInternetAccountBinding binding;

  private void saveInternetAccount(String internetEmail) {
    // An empty string is stored as well, which clears the account.
    dbManager.config.putString(AppConfig.PREF_EMAIL_INTERNET_WIFI, internetEmail);
    DialogUtils.showInfoDialog(this, getResources().getString(R.string.ChangeInternetOK), (dialog, whichButton) -> finishWithOk());
  }

  @Override
  void onSessionReset() {
    super.onSessionReset();
    String account = dbManager.config.getString(AppConfig.PREF_EMAIL_INTERNET_WIFI);
    // Shows the stored account so the user edits the current value.
    binding.bodyBinding.emailInput.setText(account);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = ActivityChangeInternetAccountBinding.inflate(getLayoutInflater());
    View view = binding.getRoot();
    setContentView(view);
    if(user == null){
      finish();
    }
    onSessionReset();
  }

  /**
   * Saves the internet account when it is empty or a valid account address.
   */
  public void saveEmail(View view) {
    String newEmail = binding.bodyBinding.emailInput.getText().toString().trim();
    // Empty input is accepted to clear the account; any other value must pass isNautaEmail.
    if (newEmail.isEmpty() || CommonUtils.isNautaEmail(newEmail)) {
      saveInternetAccount(newEmail);
    } else {
      // The error message is filled with the required domain suffix so the user sees the accepted
      // form.
      DialogUtils.showAlert(this, getResources().getString(R.string.Error), String.format(getResources().getString(R.string.ChangeInternetError2), AppConfig.NAUTA_COM_DOMAIN_SUFFIX));
    }
  }

  @Override
  void initViews() {
    super.initViews();
  }
}
