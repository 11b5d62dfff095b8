/*
 * Adds the select-contact button to the parent binding for a ViewEmpty holder. The super call
 * binds the add-contact button first, then a debouncing listener forwarding to selectContact is
 * attached. unbind clears this class's own button and listener before delegating to the parent.
 * The parent then checks its own private target field.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityFragment$ViewEmpty_ViewBinding extends MainActivityFragment$ViewEmptyPlusContacts_ViewBinding {
  /**
   * This field and button hide the parent's private fields of the same names, so each class clears
   * only its own view.
   */
  private MainActivityFragment.ViewEmpty target;

  private View button;

  @UiThread
  public MainActivityFragment$ViewEmpty_ViewBinding(final MainActivityFragment.ViewEmpty target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonSelectContact, "method 'selectContact'");
    button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectContact();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    button.setOnClickListener(null);
    button = null;

    super.unbind();
  }
}
