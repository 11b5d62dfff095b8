/*
 * Connects ChangeEmailOutCubaActivity to its layout. It looks up the editEmail field by id and
 * sends clicks on the Save button to savePhone through a debouncing listener. unbind reverses
 * this: it clears the field and the listener and then hands off to the parent binding.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ChangeEmailOutCubaActivity_ViewBinding extends CMActivity_ViewBinding {
  private ChangeEmailOutCubaActivity target;

  private View buttonSave;

  @UiThread
  public ChangeEmailOutCubaActivity_ViewBinding(final ChangeEmailOutCubaActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    // Only the button view is kept here, because unbind has to remove its listener later.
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
    ChangeEmailOutCubaActivity target = this.target;
    // A second unbind fails fast, because target has already been set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editEmail = null;

    buttonSave.setOnClickListener(null);
    buttonSave = null;

    super.unbind();
  }
}
