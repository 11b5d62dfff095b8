/*
 * Connects ChangePhoneOutCubaActivity to its layout. After the base binding, the constructor looks
 * up editPhone and spinnerCountryCode by id and routes buttonSave clicks to savePhone through a
 * debounced listener; unbind undoes all of this.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ChangePhoneOutCubaActivity_ViewBinding extends CMActivity_ViewBinding {
  private ChangePhoneOutCubaActivity target;

  /**
   * Kept so unbind can detach the click listener, since the activity has no field for this button.
   */
  private View viewButtonSave;

  @UiThread
  public ChangePhoneOutCubaActivity_ViewBinding(final ChangePhoneOutCubaActivity target, View source) {
    super(target, source);

    this.target = target;

    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.spinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.spinnerCountryCode, "field 'spinnerCountryCode'", Spinner.class);
    View view = Utils.findRequiredView(source, R.id.buttonSave, "method 'savePhone'");
      view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View clicked) {
              target.savePhone(clicked);
          }
      });
      viewButtonSave = view;
  }

  @Override
  public void unbind() {
    ChangePhoneOutCubaActivity target = this.target;
    // A second unbind throws here, because the target is cleared before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.spinnerCountryCode = null;

    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;

    super.unbind();
  }
}
