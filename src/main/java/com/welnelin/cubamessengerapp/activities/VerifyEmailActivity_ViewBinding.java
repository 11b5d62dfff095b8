/*
 * Adds VerifyEmailActivity's own views on top of the CMActivity binding done by the parent
 * constructor. One input field and two labels are assigned into the activity, and three views get
 * listeners that pass the clicked view to verifyCode, sendNewCode and changeEmail. unbind undoes
 * the layers in reverse order: it clears this class's fields and listeners before calling the
 * parent's unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class VerifyEmailActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * Kept apart from the parent's target reference, so each level checks and clears its own
   * reference on unbind.
   */
  private VerifyEmailActivity target;

  private View buttonVerifyCodeView;

  private View textSendNewCodeView;

  private View textEmailChangeView;

  @UiThread
  public VerifyEmailActivity_ViewBinding(final VerifyEmailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.editVerifyCode = Utils.findRequiredViewAsType(source, R.id.editVerifyCode, "field 'editVerifyCode'", EditText.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textVerifyMessage2 = Utils.findRequiredViewAsType(source, R.id.textVerifyMessage2, "field 'textVerifyMessage2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonVerifyCode, "method 'verifyCode'");
    buttonVerifyCodeView = view;
    // Clicks are debounced, so a rapid second tap does not reach verifyCode again before the first
    // one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.verifyCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendNewCode, "method 'sendNewCode'");
    textSendNewCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendNewCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textEmailChange, "method 'changeEmail'");
    textEmailChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeEmail(v);
      }
    });
  }

  @Override
  public void unbind() {
    VerifyEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editVerifyCode = null;
    target.textEmail = null;
    target.textVerifyMessage2 = null;

    buttonVerifyCodeView.setOnClickListener(null);
    buttonVerifyCodeView = null;
    textSendNewCodeView.setOnClickListener(null);
    textSendNewCodeView = null;
    textEmailChangeView.setOnClickListener(null);
    textEmailChangeView = null;

    // Runs last so the base bindings stay in place until this level has released its own views.
    super.unbind();
  }
}
