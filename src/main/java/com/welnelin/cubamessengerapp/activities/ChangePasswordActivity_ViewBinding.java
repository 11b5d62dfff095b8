/*
 * Connects ChangePasswordActivity to its layout. It looks up the current, new and repeat password
 * fields by id and sends Save clicks to ChangePasswordOnClick through a debouncing listener.
 * unbind nulls all three fields and removes the listener before the parent binding unbinds its
 * part. Calling unbind a second time throws, because the target reference is cleared on the first
 * call.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ChangePasswordActivity_ViewBinding extends CMActivity_ViewBinding {
  private ChangePasswordActivity target;

  private View buttonSave;

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup uses a required view, so a layout missing one of these ids fails here at bind
    // time instead of later in the click handler.
    target.editActualPassword = Utils.findRequiredViewAsType(source, R.id.editActualPassword, "field 'editActualPassword'", EditText.class);
    target.editNewPassword = Utils.findRequiredViewAsType(source, R.id.editNewPassword, "field 'editNewPassword'", EditText.class);
    target.editNewPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.editNewPasswordRepeat, "field 'editNewPasswordRepeat'", EditText.class);
    // The Save button is held in a field only so unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'ChangePasswordOnClick'");
    buttonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ChangePasswordOnClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // target is nulled right after this check, which makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editActualPassword = null;
    target.editNewPassword = null;
    target.editNewPasswordRepeat = null;

    buttonSave.setOnClickListener(null);
    buttonSave = null;

    super.unbind();
  }
}
