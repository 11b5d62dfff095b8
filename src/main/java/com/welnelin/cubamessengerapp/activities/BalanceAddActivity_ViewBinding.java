/*
 * Connects BalanceAddActivity to its layout. It looks up the balance text view, failing if the id
 * is absent, and attaches click listeners that route taps on the three add views to add10, add20
 * and add30.
 */
package com.welnelin.cubamessengerapp.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class BalanceAddActivity_ViewBinding extends CMActivity_ViewBinding {
  public BalanceAddActivity_ViewBinding(final BalanceAddActivity target, View source) {
    super(target, source);

    View view;
    target.textBalance = Utils.findRequiredViewAsType(source, R.id.textBalance, "field 'textBalance'", TextView.class);
    // Each listener is a DebouncingOnClickListener, so rapid repeated taps are ignored rather than
    // each opening another payment dialog.
    view = Utils.findRequiredView(source, R.id.textAdd10, "method 'add10'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add10();
      }
    });
    view = Utils.findRequiredView(source, R.id.textAdd20, "method 'add20'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add20();
      }
    });
    view = Utils.findRequiredView(source, R.id.textAdd30, "method 'add30'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.add30();
      }
    });
  }
}
