/*
 * Handles the server reply to a promotional-email change: on success it copies the checkbox into
 * user.emailPromo and closes the screen after a dialog; otherwise it shows the error.
 */
package com.welnelin.cubamessengerapp.activities;

import com.welnelin.cubamessengerapp.R;

import app.media.ApiResponse;
import app.media.DialogUtils;
import app.media.JsonCallback;

class PromoChangeCallback implements JsonCallback {
  final ChangeEmailActivity owner;

  PromoChangeCallback(ChangeEmailActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(ApiResponse response) {
    // The progress message is dismissed before either outcome.
    owner.appHelper.dismissSafely();
    if (response.success) {
      owner.user.emailPromo = owner.binding.checkBox.isChecked();
      DialogUtils.showInfoDialog(owner, owner.getResources().getString(R.string.EmailPromoChanged), (dialog, whichButton) -> owner.finish());
    } else {
      response.showError(owner, R.string.UnknowError);
    }
  }
}
