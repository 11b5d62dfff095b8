/*
 * Connects ChangePhoneInCubaActivity to its layout. It looks up the editPhone field by id and
 * sends Save clicks to savePhone through a debouncing listener. unbind clears the field and the
 * listener, rejects a second call and then lets the parent binding finish its own cleanup.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ChangePhoneInCubaActivity_ViewBinding extends CMActivity_ViewBinding {
  private ChangePhoneInCubaActivity target;

  private View buttonSave;

  @UiThread
  public ChangePhoneInCubaActivity_ViewBinding(final ChangePhoneInCubaActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    // The button is kept only so unbind can take off the listener attached below.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'savePhone'");
    buttonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.savePhone(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePhoneInCubaActivity target = this.target;
    // target is set to null right after this check, so any later unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;

    buttonSave.setOnClickListener(null);
    buttonSave = null;

    super.unbind();
  }
}
