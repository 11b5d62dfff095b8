/*
 * Connects RegisterActivity to its inflated layout. The constructor looks up five input views by
 * id and stores them in the activity's fields, then gives four more views click listeners that
 * call the activity's createUser, textAlreadyUser, sendContactMail and sendLogs methods. The
 * clickable views are also kept in this object so unbind can detach their listeners later. unbind
 * may run only once, after the constructor; it clears the activity's view fields, so any later
 * access to them from the activity sees null.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind; a second call finds null and throws IllegalStateException.
   */
  private RegisterActivity target;

  private View buttonCreateUserView;

  private View textAlreadyUserView;

  private View textSendContactMailView;

  private View textSendLogsView;

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is not in source or the view is not a Spinner. The
    // quoted text names the field in that error, so a layout change fails here at bind time.
    target.spinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.spinnerCountryCode, "field 'spinnerCountryCode'", Spinner.class);
    target.editPhone = Utils.findRequiredViewAsType(source, R.id.editPhone, "field 'editPhone'", EditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.editPassword, "field 'editPassword'", EditText.class);
    target.editRepeatPassword = Utils.findRequiredViewAsType(source, R.id.editRepeatPassword, "field 'editRepeatPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonCreateUser, "method 'createUser'");
    buttonCreateUserView = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable step posted by the
    // previous click has run, so a quick double tap reaches createUser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.textAlreadyUser, "method 'textAlreadyUser'");
    textAlreadyUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.textAlreadyUser();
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
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerCountryCode = null;
    target.editPhone = null;
    target.editEmail = null;
    target.editPassword = null;
    target.editRepeatPassword = null;

    // Removing each listener drops the reference from the view to the anonymous class, and through
    // it to the activity.
    buttonCreateUserView.setOnClickListener(null);
    buttonCreateUserView = null;
    textAlreadyUserView.setOnClickListener(null);
    textAlreadyUserView = null;
    textSendContactMailView.setOnClickListener(null);
    textSendContactMailView = null;
    textSendLogsView.setOnClickListener(null);
    textSendLogsView = null;
  }
}
