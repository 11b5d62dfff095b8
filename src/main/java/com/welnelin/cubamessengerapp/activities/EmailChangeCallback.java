/*
 * Handles the server reply to an email change for ChangeEmailActivity: on success it updates the
 * stored email, clears the saved verification code and shows a confirmation; on failure it shows
 * the server error.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Intent;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;
import app.media.ApiResponse;
import app.media.DialogUtils;
import app.media.JsonCallback;

class EmailChangeCallback implements JsonCallback {
  final ChangeEmailActivity owner;

  EmailChangeCallback(ChangeEmailActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(ApiResponse response) {
    // The progress message is dismissed first, whatever the result.
    owner.appHelper.dismissSafely();
    if (response.success) {
      // The old verification code no longer applies to a new address, so it is cleared.
      owner.dbManager.config.putString(AppConfig.PREF_EMAIL_VERIFY_CODE, "");
      // The new address is read again from the input field, trimmed as in saveEmail, since the
      // reply does not supply it.
      owner.user.email = owner.binding.editEmail.getText().toString().trim();
      owner.preferences.setUserEmail(owner.user.email);
      DialogUtils.showInfoDialog(owner, String.format(owner.getResources().getString(R.string.EmailChanged), owner.user.email), (dialog, whichButton) -> {
        // When VerifyEmailActivity started this screen for a result, it reloads the new address
        // itself on RESULT_OK; otherwise a verification screen is opened here.
        if (owner.getCallingActivity() == null) {
          owner.startActivity(new Intent(owner, VerifyEmailActivity.class));
        }
        owner.finishWithOk();
      });
    } else {
      response.showError(owner, R.string.UnknowError);
    }
  }
}
