/*
 * Binds the two layout views of MainActivityRechargesFragment: the constructor finds the recharges
 * table and web view by id and assigns them to tableRechargeList and webViewRecharges, and unbind
 * sets both back to null. refreshList dereferences both fields, so it must not run after unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivityRechargesFragment_ViewBinding implements Unbinder {
  private MainActivityRechargesFragment target;

  @UiThread
  public MainActivityRechargesFragment_ViewBinding(MainActivityRechargesFragment target,
      View source) {
    this.target = target;

    target.tableRechargeList = Utils.findRequiredViewAsType(source, R.id.layoutRechargesList, "field 'tableRechargeList'", TableLayout.class);
    target.webViewRecharges = Utils.findRequiredViewAsType(source, R.id.webViewRecharges, "field 'webViewRecharges'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivityRechargesFragment target = this.target;
    // A second unbind fails here, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableRechargeList = null;
    target.webViewRecharges = null;
  }
}
