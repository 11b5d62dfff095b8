/*
 * Binds the email field of the target activity and routes clicks on the save button to its
 * savePhone method. unbind clears the field, detaches the click listener and then releases the
 * parent bindings. A second unbind call throws.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfirmInternetAccountActivity_ViewBinding extends CMActivity_ViewBinding {
  private ConfirmInternetAccountActivity target;

  private View buttonSaveView;

  @UiThread
  public ConfirmInternetAccountActivity_ViewBinding(ConfirmInternetAccountActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'savePhone'");
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.savePhone(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so that the field can be nulled right after the check
    // while the local is still used to clear editEmail.
    ConfirmInternetAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editEmail = null;

    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;

    super.unbind();
  }
}
