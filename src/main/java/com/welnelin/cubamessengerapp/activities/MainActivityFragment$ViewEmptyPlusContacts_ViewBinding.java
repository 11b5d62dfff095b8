/*
 * Wires the add-contact button inside a ViewEmptyPlusContacts holder to its newContact method. The
 * constructor finds the button by id, keeps it in the button field and installs a debouncing click
 * listener that calls the holder. unbind removes that listener and drops both references. The
 * ViewEmpty binding extends this class and calls this unbind last.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityFragment$ViewEmptyPlusContacts_ViewBinding implements Unbinder {
  private MainActivityFragment.ViewEmptyPlusContacts target;

  private View button;

  @UiThread
  public MainActivityFragment$ViewEmptyPlusContacts_ViewBinding(final MainActivityFragment.ViewEmptyPlusContacts target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonAddContact, "method 'newContact'");
    button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newContact();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The view is kept in its own field, so the listener, which holds the holder, can be detached
    // from the view itself.
    button.setOnClickListener(null);
    button = null;
  }
}
