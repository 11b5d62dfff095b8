/*
 * Binds the call screen's five text views after the parent binding has run; on unbind it clears
 * them before the parent clears its own fields.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class CallActivity_ViewBinding extends CallerActivity_ViewBinding {
  private CallActivity target;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target, View source) {
    // The parent constructor binds the inherited fields first.
    super(target, source);

    // Its own reference, checked by this unbind before super.unbind runs.
    this.target = target;

    // Required lookups throw if no view has the id, naming the field in the message.
    target.textContactInitial = Utils.findRequiredViewAsType(source, R.id.textContactInitial, "field 'textContactInitial'", TextView.class);
    target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", TextView.class);
    target.textContactName = Utils.findRequiredViewAsType(source, R.id.textContactName, "field 'textContactName'", TextView.class);
    target.textBalanceCall = Utils.findRequiredViewAsType(source, R.id.textBalanceCall, "field 'textBalanceCall'", TextView.class);
    target.textMinutes = Utils.findRequiredViewAsType(source, R.id.textMinutes, "field 'textMinutes'", TextView.class);
  }

  @Override
  public void unbind() {
    CallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textContactInitial = null;
    target.textPhoneNumber = null;
    target.textContactName = null;
    target.textBalanceCall = null;
    target.textMinutes = null;

    // Runs last, after this level's fields are cleared.
    super.unbind();
  }
}
