/*
 * Connects BalanceAddGooglePlayActivity to its layout. The four message and price text views must
 * exist, and the buy button is bound both as the buttonAddGP field and as a debounced click
 * listener that calls buttonAddGP().
 */
package com.welnelin.cubamessengerapp.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class BalanceAddGooglePlayActivity_ViewBinding extends CMActivity_ViewBinding {
  public BalanceAddGooglePlayActivity_ViewBinding(final BalanceAddGooglePlayActivity target,
      View source) {
    super(target, source);

    View view;
    target.textAddGPMessages = Utils.findRequiredViewAsType(source, R.id.textAddGPMessages, "field 'textAddGPMessages'", TextView.class);
    target.priceCMCredit = Utils.findRequiredViewAsType(source, R.id.priceCMCredit, "field 'priceCMCredit'", TextView.class);
    target.priceTaxs = Utils.findRequiredViewAsType(source, R.id.priceTaxs, "field 'priceTaxs'", TextView.class);
    target.priceTotalToPay = Utils.findRequiredViewAsType(source, R.id.priceTotalToPay, "field 'priceTotalToPay'", TextView.class);
    // One lookup serves both the field and the listener. castView then fails if the view is not a
    // Button, before it is stored.
    view = Utils.findRequiredView(source, R.id.buttonAddGP, "field 'buttonAddGP' and method 'buttonAddGP'");
    target.buttonAddGP = Utils.castView(view, R.id.buttonAddGP, "field 'buttonAddGP'", Button.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonAddGP();
      }
    });
  }
}
