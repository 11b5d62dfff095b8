/*
 * Extends the shared contact form binding with the country code spinner and the phone field of the
 * target activity. The parent binds its views first, and unbind clears these two fields before
 * handing off to the parent's unbind. A second call throws.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ContactFormInCubaActivity_ViewBinding extends ContactFormActivity_ViewBinding {
  private ContactFormInCubaActivity target;

  @UiThread
  public ContactFormInCubaActivity_ViewBinding(ContactFormInCubaActivity target, View source) {
    super(target, source);

    this.target = target;

    target.spinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.spinnerCountryCode, "field 'spinnerCountryCode'", Spinner.class);
    // The editContactPhone field is bound to the view with id editInCubaContactPhone.
    target.editContactPhone = Utils.findRequiredViewAsType(source, R.id.editInCubaContactPhone, "field 'editContactPhone'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactFormInCubaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerCountryCode = null;
    target.editContactPhone = null;

    // Calling the parent last also detaches the shared form's listeners and clears its fields.
    super.unbind();
  }
}
