/*
 * Wires ConfigureMailInWiFiActivity's form fields and save handler to its layout when
 * ButterKnife.bind builds it. The constructor lets the base binding run first, looks up and
 * type-checks each field, and attaches a debounced click listener to the save button. unbind
 * reverses this and may run only once.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigureMailInWiFiActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * Held until unbind; null means the bindings were already cleared.
   */
  private ConfigureMailInWiFiActivity target;

  private View viewButtonSave;

  @UiThread
  public ConfigureMailInWiFiActivity_ViewBinding(final ConfigureMailInWiFiActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws when the id is missing or the view has a different type, so the layout
    // must provide every one of these views.
    target.editMailInWifiUser = Utils.findRequiredViewAsType(source, R.id.editMailInWifiUser, "field 'editMailInWifiUser'", EditText.class);
    target.editMailInWifiPass = Utils.findRequiredViewAsType(source, R.id.editMailInWifiPass, "field 'editMailInWifiPass'", EditText.class);
    target.editMailInWifiSMTPServer = Utils.findRequiredViewAsType(source, R.id.editMailInWifiSMTPServer, "field 'editMailInWifiSMTPServer'", EditText.class);
    target.editMailInWifiSMPTPort = Utils.findRequiredViewAsType(source, R.id.editMailInWifiSMPTPort, "field 'editMailInWifiSMPTPort'", EditText.class);
    target.spinnerMailInWifiSMTPSecurity = Utils.findRequiredViewAsType(source, R.id.spinnerMailInWifiSMTPSecurity, "field 'spinnerMailInWifiSMTPSecurity'", Spinner.class);
    target.editMailInWifiIMAPServer = Utils.findRequiredViewAsType(source, R.id.editMailInWifiIMAPServer, "field 'editMailInWifiIMAPServer'", EditText.class);
    target.editMailInWifiIMAPPort = Utils.findRequiredViewAsType(source, R.id.editMailInWifiIMAPPort, "field 'editMailInWifiIMAPPort'", EditText.class);
    // Only the save button takes a click listener, and only it is kept for unbind to detach.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'savePhone'");
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.savePhone(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureMailInWiFiActivity target = this.target;
    // Guards against calling unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editMailInWifiUser = null;
    target.editMailInWifiPass = null;
    target.editMailInWifiSMTPServer = null;
    target.editMailInWifiSMPTPort = null;
    target.spinnerMailInWifiSMTPSecurity = null;
    target.editMailInWifiIMAPServer = null;
    target.editMailInWifiIMAPPort = null;

    // Removes the listener, which captures target, and then the saved view.
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;

    super.unbind();
  }
}
