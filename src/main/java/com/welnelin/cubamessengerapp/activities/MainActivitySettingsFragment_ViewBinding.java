/*
 * Wires a settings layout to a MainActivitySettingsFragment. The constructor finds each view by id
 * under the given root, stores the typed views in the fragment's fields, and attaches click
 * listeners that call the fragment's handler methods. unbind undoes both steps: it clears the
 * fragment's view fields and removes every listener it added, and it may run only once. The
 * constructor must run on the inflated layout before the fragment reads those fields. unbind
 * should run once the views are done with, so the fragment no longer holds on to them.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class MainActivitySettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and reset to null by unbind, so a null value marks a binding that has
   * already been cleared.
   */
  private MainActivitySettingsFragment target;

  /**
   * The 23 views that get a click listener are kept here, including the seven with no matching
   * fragment field, so unbind can remove each listener. Every anonymous listener captures target,
   * so a listener left attached would keep the fragment reachable from its view.
   */
  private View textVerifyPhoneView;
  private View buttonEmailView;
  private View buttonEmailVerifyView;
  private View llCallBalanceView;
  private View textNetworkConfigView;
  private View textAutoConfigView;
  private View textMailInWifiView;
  private View llChatBalanceView;
  private View textChangePasswordView;
  private View textSendConfigView;
  private View textSendEmailConfigView;
  private View textChangeInternetView;
  private View textPayConfigView;
  private View textBalanceView;
  private View textSuppportView;
  private View textDebugOptionsView;
  private View llPhoneNumberView;
  private View buttonPhoneNumberView;
  private View buttonAddBalanceView;
  private View buttonAddCallBalanceView;
  private View textSoundConfigView;
  private View textInformationView;
  private View textHelpView;

  /**
   * Every lookup is required. If an id is absent from source, or the view is not of the stated
   * class, Butterknife throws and puts the quoted description in the message. A layout that loses
   * one of these ids therefore fails here, instead of leaving a null field to fail later. It
   * touches views, so it belongs on the UI thread.
   */
  @UiThread
  public MainActivitySettingsFragment_ViewBinding(final MainActivitySettingsFragment target,
      View source) {
    this.target = target;

    // Scratch reference, reused for each view that gets both a field and a listener.
    View view;
    target.textAccount = Utils.findRequiredViewAsType(source, R.id.textAccount, "field 'textAccount'", TextView.class);
    // Lookup and cast are separate steps because the uncast View is also needed for
    // textVerifyPhoneView and for setOnClickListener.
    view = Utils.findRequiredView(source, R.id.textVerifyPhone, "field 'textVerifyPhone' and method 'showVerifyPhone'");
    target.textVerifyPhone = Utils.castView(view, R.id.textVerifyPhone, "field 'textVerifyPhone'", TextView.class);
    textVerifyPhoneView = view;
    // DebouncingOnClickListener screens out rapid repeat clicks before calling doClick, so a quick
    // double tap reaches showVerifyPhone once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showVerifyPhone();
      }
    });
    // Display-only views: the fragment gets the field, but no click handling is attached.
    target.textPhoneNumber = Utils.findRequiredViewAsType(source, R.id.textPhoneNumber, "field 'textPhoneNumber'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonEmail, "field 'buttonEmail' and method 'showChangeEmail'");
    target.buttonEmail = Utils.castView(view, R.id.buttonEmail, "field 'buttonEmail'", Button.class);
    buttonEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showChangeEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonEmailVerify, "field 'buttonEmailVerify' and method 'showVerifyEmail'");
    target.buttonEmailVerify = Utils.castView(view, R.id.buttonEmailVerify, "field 'buttonEmailVerify'", Button.class);
    buttonEmailVerifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showVerifyEmail();
      }
    });
    target.textChatBalance = Utils.findRequiredViewAsType(source, R.id.textChatBalance, "field 'textChatBalance'", TextView.class);
    target.textCallBalance = Utils.findRequiredViewAsType(source, R.id.textCallBalance, "field 'textCallBalance'", TextView.class);
    // The balance row and buttonAddCallBalance below both call openRechargeCalls, so tapping
    // either one starts the same call-recharge path.
    view = Utils.findRequiredView(source, R.id.llCallBalance, "field 'llCallBalance' and method 'openRechargeCalls'");
    target.llCallBalance = Utils.castView(view, R.id.llCallBalance, "field 'llCallBalance'", LinearLayout.class);
    llCallBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRechargeCalls();
      }
    });
    view = Utils.findRequiredView(source, R.id.textNetworkConfig, "field 'textNetworkConfig' and method 'showNetworkConfig'");
    target.textNetworkConfig = Utils.castView(view, R.id.textNetworkConfig, "field 'textNetworkConfig'", TextView.class);
    textNetworkConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showNetworkConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textAutoConfig, "field 'textAutoConfig' and method 'showAutoConfig'");
    target.textAutoConfig = Utils.castView(view, R.id.textAutoConfig, "field 'textAutoConfig'", TextView.class);
    textAutoConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAutoConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textMailInWifi, "field 'textMailInWifi' and method 'showMailInWifiConfig'");
    target.textMailInWifi = Utils.castView(view, R.id.textMailInWifi, "field 'textMailInWifi'", TextView.class);
    textMailInWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showMailInWifiConfig();
      }
    });
    // Like the call row, this row shares its handler with buttonAddBalance further down; both end
    // in openRechargeMessages.
    view = Utils.findRequiredView(source, R.id.llChatBalance, "field 'llChatBalance' and method 'openRechargeMessages'");
    target.llChatBalance = Utils.castView(view, R.id.llChatBalance, "field 'llChatBalance'", LinearLayout.class);
    llChatBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRechargeMessages();
      }
    });
    view = Utils.findRequiredView(source, R.id.textChangePassword, "field 'textChangePassword' and method 'showChangePassword'");
    target.textChangePassword = Utils.castView(view, R.id.textChangePassword, "field 'textChangePassword'", TextView.class);
    textChangePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showChangePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendConfig, "field 'textSendConfig' and method 'showSendConfig'");
    target.textSendConfig = Utils.castView(view, R.id.textSendConfig, "field 'textSendConfig'", TextView.class);
    textSendConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSendConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSendEmailConfig, "field 'textSendEmailConfig' and method 'showSendEmailConfig'");
    target.textSendEmailConfig = Utils.castView(view, R.id.textSendEmailConfig, "field 'textSendEmailConfig'", TextView.class);
    textSendEmailConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSendEmailConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textChangeInternet, "field 'textChangeInternet' and method 'showChangeInternet'");
    target.textChangeInternet = Utils.castView(view, R.id.textChangeInternet, "field 'textChangeInternet'", TextView.class);
    textChangeInternetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showChangeInternet();
      }
    });
    view = Utils.findRequiredView(source, R.id.textPayConfig, "field 'textPayConfig' and method 'showPayConfig'");
    target.textPayConfig = Utils.castView(view, R.id.textPayConfig, "field 'textPayConfig'", TextView.class);
    textPayConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPayConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textBalance, "field 'textBalance' and method 'showBalances'");
    target.textBalance = Utils.castView(view, R.id.textBalance, "field 'textBalance'", TextView.class);
    textBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showBalances();
      }
    });
    view = Utils.findRequiredView(source, R.id.textSuppport, "field 'textSuppport' and method 'showSupport'");
    target.textSuppport = Utils.castView(view, R.id.textSuppport, "field 'textSuppport'", TextView.class);
    textSuppportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSupport();
      }
    });
    view = Utils.findRequiredView(source, R.id.textDebugOptions, "field 'textDebugOptions' and method 'showDebugOptions'");
    target.textDebugOptions = Utils.castView(view, R.id.textDebugOptions, "field 'textDebugOptions'", TextView.class);
    textDebugOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDebugOptions();
      }
    });
    // From here on, views are bound for clicks only. The fragment gets no field for them, so the
    // private View field is the sole reference that unbind can use to detach the listener.
    view = Utils.findRequiredView(source, R.id.llPhoneNumber, "method 'showPhoneData'");
    llPhoneNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPhoneData();
      }
    });
    // The phone-number row and this button share showPhoneData, so both taps behave the same.
    view = Utils.findRequiredView(source, R.id.buttonPhoneNumber, "method 'showPhoneData'");
    buttonPhoneNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPhoneData();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonAddBalance, "method 'openRechargeMessages'");
    buttonAddBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRechargeMessages();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonAddCallBalance, "method 'openRechargeCalls'");
    buttonAddCallBalanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openRechargeCalls();
      }
    });
    // The last three views each open a screen through their own handler and have no fragment
    // field.
    view = Utils.findRequiredView(source, R.id.textSoundConfig, "method 'showSoundConfig'");
    textSoundConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSoundConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.textInformation, "method 'showInformation'");
    textInformationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showInformation();
      }
    });
    view = Utils.findRequiredView(source, R.id.textHelp, "method 'showHelp'");
    textHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showHelp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivitySettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field work, so a repeated call always stops at the check above.
    this.target = null;

    // Only the 21 fragment fields set by the constructor are cleared. Views bound for clicks alone
    // have no fragment field to reset.
    target.textAccount = null;
    target.textVerifyPhone = null;
    target.textPhoneNumber = null;
    target.textEmail = null;
    target.buttonEmail = null;
    target.buttonEmailVerify = null;
    target.textChatBalance = null;
    target.textCallBalance = null;
    target.llCallBalance = null;
    target.textNetworkConfig = null;
    target.textAutoConfig = null;
    target.textMailInWifi = null;
    target.llChatBalance = null;
    target.textChangePassword = null;
    target.textSendConfig = null;
    target.textSendEmailConfig = null;
    target.textChangeInternet = null;
    target.textPayConfig = null;
    target.textBalance = null;
    target.textSuppport = null;
    target.textDebugOptions = null;

    // Each listener is detached before its reference is dropped. This releases the captured
    // fragment from views that may outlive it, and leaves the views inert if they are tapped after
    // unbinding.
    textVerifyPhoneView.setOnClickListener(null);
    textVerifyPhoneView = null;
    buttonEmailView.setOnClickListener(null);
    buttonEmailView = null;
    buttonEmailVerifyView.setOnClickListener(null);
    buttonEmailVerifyView = null;
    llCallBalanceView.setOnClickListener(null);
    llCallBalanceView = null;
    textNetworkConfigView.setOnClickListener(null);
    textNetworkConfigView = null;
    textAutoConfigView.setOnClickListener(null);
    textAutoConfigView = null;
    textMailInWifiView.setOnClickListener(null);
    textMailInWifiView = null;
    llChatBalanceView.setOnClickListener(null);
    llChatBalanceView = null;
    textChangePasswordView.setOnClickListener(null);
    textChangePasswordView = null;
    textSendConfigView.setOnClickListener(null);
    textSendConfigView = null;
    textSendEmailConfigView.setOnClickListener(null);
    textSendEmailConfigView = null;
    textChangeInternetView.setOnClickListener(null);
    textChangeInternetView = null;
    textPayConfigView.setOnClickListener(null);
    textPayConfigView = null;
    textBalanceView.setOnClickListener(null);
    textBalanceView = null;
    textSuppportView.setOnClickListener(null);
    textSuppportView = null;
    textDebugOptionsView.setOnClickListener(null);
    textDebugOptionsView = null;
    llPhoneNumberView.setOnClickListener(null);
    llPhoneNumberView = null;
    buttonPhoneNumberView.setOnClickListener(null);
    buttonPhoneNumberView = null;
    buttonAddBalanceView.setOnClickListener(null);
    buttonAddBalanceView = null;
    buttonAddCallBalanceView.setOnClickListener(null);
    buttonAddCallBalanceView = null;
    textSoundConfigView.setOnClickListener(null);
    textSoundConfigView = null;
    textInformationView.setOnClickListener(null);
    textInformationView = null;
    textHelpView.setOnClickListener(null);
    textHelpView = null;
  }
}
