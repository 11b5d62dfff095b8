/*
 * Puts the verify-phone screen's views into fields of the activity and sends five clickable views
 * to its handler methods, and unbind later undoes all of it. The base class binding is set up
 * first in the constructor and cleared last in unbind, so it wraps this class's work.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class VerifyPhoneActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * Set to null by unbind, and a null value makes a second unbind throw.
   */
  private VerifyPhoneActivity target;

  private View networkConfigView;

  private View mailInWifiView;

  private View verifyCodeView;

  private View sendNewCodeView;

  private View changePhoneView;

  @UiThread
  public VerifyPhoneActivity_ViewBinding(final VerifyPhoneActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws if the id is missing from source or the view has another type, so a
    // layout that lacks one of these ids fails in the constructor.
    target.editVerifyCode = Utils.findRequiredViewAsType(source, R.id.editVerifyCode, "field 'editVerifyCode'", EditText.class);
    target.textVerifyMessage = Utils.findRequiredViewAsType(source, R.id.textVerifyMessage, "field 'textVerifyMessage'", TextView.class);
    target.textVerifyMessage2 = Utils.findRequiredViewAsType(source, R.id.textVerifyMessage2, "field 'textVerifyMessage2'", TextView.class);
    // One lookup fills both the field and the click handler, and the description names both for
    // the failure message.
    view = Utils.findRequiredView(source, R.id.textNetworkConfig, "field 'textNetworkConfig' and method 'changeNauta'");
    target.textNetworkConfig = Utils.castView(view, R.id.textNetworkConfig, "field 'textNetworkConfig'", TextView.class);
    networkConfigView = view;
    // A debouncing listener drops extra clicks until it re-enables itself, so a quick double tap
    // runs changeNauta once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeNauta(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textMailInWifi, "field 'textMailInWifi' and method 'changeWiFi'");
    target.textMailInWifi = Utils.castView(view, R.id.textMailInWifi, "field 'textMailInWifi'", TextView.class);
    mailInWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeWiFi(v);
      }
    });
    // The verify button has no field on the activity, so this kept reference is the only way for
    // unbind to remove its listener.
    view = Utils.findRequiredView(source, R.id.buttonVerifyCode, "method 'verifyCode'");
    verifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.verifyCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendNewCode, "method 'sendNewCode'");
    sendNewCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendNewCode(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textChangePhone, "method 'changePhone'");
    changePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePhone(v);
      }
    });
  }

  @Override
  public void unbind() {
    VerifyPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editVerifyCode = null;
    target.textVerifyMessage = null;
    target.textVerifyMessage2 = null;
    target.textNetworkConfig = null;
    target.textMailInWifi = null;

    // Each listener holds the activity captured in the constructor, so detaching it stops the
    // views from calling into or keeping the released activity.
    networkConfigView.setOnClickListener(null);
    networkConfigView = null;
    mailInWifiView.setOnClickListener(null);
    mailInWifiView = null;
    verifyCodeView.setOnClickListener(null);
    verifyCodeView = null;
    sendNewCodeView.setOnClickListener(null);
    sendNewCodeView = null;
    changePhoneView.setOnClickListener(null);
    changePhoneView = null;

    super.unbind();
  }
}
