/*
 * Binds RechargeNautaActivity's form: an email-address EditText and an image button whose click
 * calls doRechargeNauta with the button view. The parent binding runs first on construction and
 * last on unbind, and unbind throws if it is called twice.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class RechargeNautaActivity_ViewBinding extends CMActivity_ViewBinding {
  private RechargeNautaActivity target;

  private View imageCallView;

  @UiThread
  public RechargeNautaActivity_ViewBinding(RechargeNautaActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textEmailAddress = Utils.findRequiredViewAsType(source, R.id.textEmailAddress, "field 'textEmailAddress'", EditText.class);
    // Same imageCall id as on the dial screen, but here the click goes to doRechargeNauta, not
    // doRecharge.
    view = Utils.findRequiredView(source, R.id.imageCall, "field 'imageCall' and method 'doRechargeNauta'");
    target.imageCall = Utils.castView(view, R.id.imageCall, "field 'imageCall'", ImageButton.class);
    imageCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doRechargeNauta(v);
      }
    });
  }

  @Override
  public void unbind() {
    RechargeNautaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textEmailAddress = null;
    target.imageCall = null;

    // Detaching the listener frees the captured activity before the parent unbinds.
    imageCallView.setOnClickListener(null);
    imageCallView = null;

    super.unbind();
  }
}
