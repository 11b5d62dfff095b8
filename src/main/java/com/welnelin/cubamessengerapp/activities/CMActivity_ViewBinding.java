/*
 * Binds CMActivity's optional toolbar from a view tree and clears it again on unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CMActivity_ViewBinding implements Unbinder {
  private CMActivity target;

  @UiThread
  public CMActivity_ViewBinding(CMActivity target, View source) {
    this.target = target;

    // Optional lookup: a layout without the toolbar id leaves the field null instead of failing.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CMActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
