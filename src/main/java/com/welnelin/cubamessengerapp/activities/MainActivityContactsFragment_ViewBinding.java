/*
 * Connects a MainActivityContactsFragment to its layout: the constructor finds the contacts table
 * by id and stores it in the fragment's tableContactList field, and unbind sets that field back to
 * null.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityContactsFragment_ViewBinding implements Unbinder {
  private MainActivityContactsFragment target;

  @UiThread
  public MainActivityContactsFragment_ViewBinding(MainActivityContactsFragment target, View source) {
    this.target = target;

    target.tableContactList = Utils.findRequiredViewAsType(source, R.id.tableContactList, "field 'tableContactList'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityContactsFragment target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableContactList = null;
  }
}
