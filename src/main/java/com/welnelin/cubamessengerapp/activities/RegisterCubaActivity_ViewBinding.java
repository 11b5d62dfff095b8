/*
 * Wires RegisterCubaActivity to its layout. The three text fields are looked up by id and assigned
 * into the activity. Four clickable views get listeners that call register, userOutCuba,
 * sendContactMail and sendLogs on the activity. The clickable views are remembered here so unbind
 * can remove their listeners; unbind also clears the activity's fields, so it may run only once
 * after construction.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class RegisterCubaActivity_ViewBinding implements Unbinder {
  /**
   * Cleared on unbind; a null value is how a repeated unbind is detected and rejected.
   */
  private RegisterCubaActivity target;

  private View buttonRegisterView;

  private View textUserOutCubaView;

  private View textSendContactMailView;

  private View textSendLogsView;

  @UiThread
  public RegisterCubaActivity_ViewBinding(final RegisterCubaActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks editPhone or if that view is not an EditText, naming
    // the field in the message.
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.editPassword, "field 'editPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonRegister, "method 'register'");
    buttonRegisterView = view;
    // Clicks are debounced, so a quick double tap reaches register only once and does not send two
    // registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.textUserOutCuba, "method 'userOutCuba'");
    textUserOutCubaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userOutCuba();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendContactMail, "method 'sendContactMail'");
    textSendContactMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendContactMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendLogs, "method 'sendLogs'");
    textSendLogsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendLogs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterCubaActivity target = this.target;
    // From this point on the activity's view fields are null, so activity code that runs later
    // must not touch them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editPhone = null;
    target.editEmail = null;
    target.editPassword = null;

    buttonRegisterView.setOnClickListener(null);
    buttonRegisterView = null;
    textUserOutCubaView.setOnClickListener(null);
    textUserOutCubaView = null;
    textSendContactMailView.setOnClickListener(null);
    textSendContactMailView = null;
    textSendLogsView.setOnClickListener(null);
    textSendLogsView = null;
  }
}
