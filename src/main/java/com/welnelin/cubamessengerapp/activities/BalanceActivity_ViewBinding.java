/*
 * Adds BalanceActivity's six views to the base activity binding. The superclass constructor binds
 * the shared CMActivity views first, and then this constructor fills the balance-specific fields.
 * unbind clears only these fields and then delegates to the superclass, so the base bindings are
 * released last. target is nulled before clearing, so a second unbind call throws
 * IllegalStateException.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class BalanceActivity_ViewBinding extends CMActivity_ViewBinding {
  private BalanceActivity target;

  @UiThread
  public BalanceActivity_ViewBinding(BalanceActivity target, View source) {
    super(target, source);

    this.target = target;

    target.textBalance = Utils.findRequiredViewAsType(source, R.id.textBalance, "field 'textBalance'", TextView.class);
    // The separator is held as a plain View, so it needs no type check.
    target.layoutBalanceSeparator = Utils.findRequiredView(source, R.id.layoutBalanceSeparator, "field 'layoutBalanceSeparator'");
    target.layoutBalanceCall = Utils.findRequiredViewAsType(source, R.id.layoutBalanceCall, "field 'layoutBalanceCall'", LinearLayout.class);
    target.textBalanceCall = Utils.findRequiredViewAsType(source, R.id.textBalanceCall, "field 'textBalanceCall'", TextView.class);
    target.webProgressBar = Utils.findRequiredViewAsType(source, R.id.webProgressBar, "field 'webProgressBar'", ProgressBar.class);
    target.webBalance = Utils.findRequiredViewAsType(source, R.id.webBalance, "field 'webBalance'", WebView.class);
  }

  @Override
  public void unbind() {
    BalanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textBalance = null;
    target.layoutBalanceSeparator = null;
    target.layoutBalanceCall = null;
    target.textBalanceCall = null;
    target.webProgressBar = null;
    target.webBalance = null;

    // The superclass keeps its own target reference and guard, so it clears the shared fields
    // independently.
    super.unbind();
  }
}
