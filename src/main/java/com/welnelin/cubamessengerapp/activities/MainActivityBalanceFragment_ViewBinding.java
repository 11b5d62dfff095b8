/*
 * Assigns the six views of the balance screen to MainActivityBalanceFragment's fields and clears
 * them again on unbind; it sets no click handlers. The fragment's refreshList reads these fields
 * to show the balance, toggle the free-call row and drive the web page's progress bar, so it
 * depends on this binding being in place.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityBalanceFragment_ViewBinding implements Unbinder {
  private MainActivityBalanceFragment target;

  @UiThread
  public MainActivityBalanceFragment_ViewBinding(MainActivityBalanceFragment target, View source) {
    this.target = target;

    target.textBalance = Utils.findRequiredViewAsType(source, R.id.textBalance, "field 'textBalance'", TextView.class);
    // The separator field is a plain View, so this lookup needs no type check or cast.
    target.layoutBalanceSeparator = Utils.findRequiredView(source, R.id.layoutBalanceSeparator, "field 'layoutBalanceSeparator'");
    target.layoutBalanceCall = Utils.findRequiredViewAsType(source, R.id.layoutBalanceCall, "field 'layoutBalanceCall'", LinearLayout.class);
    target.textBalanceCall = Utils.findRequiredViewAsType(source, R.id.textBalanceCall, "field 'textBalanceCall'", TextView.class);
    target.webProgressBar = Utils.findRequiredViewAsType(source, R.id.webProgressBar, "field 'webProgressBar'", ProgressBar.class);
    target.webBalance = Utils.findRequiredViewAsType(source, R.id.webBalance, "field 'webBalance'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityBalanceFragment target = this.target;
    // Nulling the target before clearing its fields makes any later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textBalance = null;
    target.layoutBalanceSeparator = null;
    target.layoutBalanceCall = null;
    target.textBalanceCall = null;
    target.webProgressBar = null;
    target.webBalance = null;
  }
}
