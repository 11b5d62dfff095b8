/*
 * Binds LoginActivity's email and password fields and six clickable views. The login and register
 * buttons call buttonLogin and RegisterOnClick, and four text views call recoverPass, userInCuba,
 * sendContactMail and sendLogs. Each click reaches a no-argument method through a debouncing
 * listener. Unlike the other bindings here, this class extends no parent binding and implements
 * Unbinder itself, so unbind makes no super call and ends the teardown.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind tests it to reject a second call.
   */
  private LoginActivity target;

  /**
   * Each view that carries a listener gets its own field, because the single local view variable
   * is reused for every lookup.
   */
  private View viewButtonLogin;
  private View viewButtonRegister;
  private View viewTextRecoverPass;
  private View viewTextUserInCuba;
  private View viewTextSendContactMail;
  private View viewTextSendLogs;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an IllegalStateException if its view is missing or has the wrong type, so
    // the activity's layout must contain all eight ids.
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.editEmail, "field 'editEmail'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.editPassword, "field 'editPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.buttonLogin, "method 'buttonLogin'");
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.buttonLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRegister, "method 'RegisterOnClick'");
    viewButtonRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.RegisterOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textRecoverPass, "method 'recoverPass'");
    viewTextRecoverPass = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recoverPass();
      }
    });
    view = Utils.findRequiredView(source, R.id.textUserInCuba, "method 'userInCuba'");
    viewTextUserInCuba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userInCuba();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendContactMail, "method 'sendContactMail'");
    viewTextSendContactMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendContactMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendLogs, "method 'sendLogs'");
    viewTextSendLogs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendLogs();
      }
    });
  }

  /**
   * CallSuper obliges any subclass override to call this method, so these views are always
   * released.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editEmail = null;
    target.editPassword = null;

    // Removing the listeners detaches the anonymous classes, which capture the activity, from
    // views that may outlive it.
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
    viewButtonRegister.setOnClickListener(null);
    viewButtonRegister = null;
    viewTextRecoverPass.setOnClickListener(null);
    viewTextRecoverPass = null;
    viewTextUserInCuba.setOnClickListener(null);
    viewTextUserInCuba = null;
    viewTextSendContactMail.setOnClickListener(null);
    viewTextSendContactMail = null;
    viewTextSendLogs.setOnClickListener(null);
    viewTextSendLogs = null;
  }
}
