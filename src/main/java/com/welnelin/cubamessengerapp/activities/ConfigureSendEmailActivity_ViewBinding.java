/*
 * Binds the Gmail send screen's radio group, its two radio buttons and the Gmail detail text to
 * the activity. Save-button taps go through a debounced listener to configureSend, which starts
 * the sign-in and saving logic. unbind releases everything once and throws if called again.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigureSendEmailActivity_ViewBinding extends CMActivity_ViewBinding {
  private ConfigureSendEmailActivity target;

  /**
   * The save button has no activity field, so this reference is the only way unbind can remove its
   * listener.
   */
  private View buttonSaveView;

  @UiThread
  public ConfigureSendEmailActivity_ViewBinding(final ConfigureSendEmailActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    target.radioGroupSendOption = Utils.findRequiredViewAsType(source, R.id.radioGroupSendOption, "field 'radioGroupSendOption'", RadioGroup.class);
    target.radioSendEmailCM = Utils.findRequiredViewAsType(source, R.id.radioSendEmailCM, "field 'radioSendEmailCM'", RadioButton.class);
    target.radioSendEmailGmail = Utils.findRequiredViewAsType(source, R.id.radioSendEmailGmail, "field 'radioSendEmailGmail'", RadioButton.class);
    target.textSendGmailDetails = Utils.findRequiredViewAsType(source, R.id.textSendGmailDetails, "field 'textSendGmailDetails'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'configureSend'");
    buttonSaveView = view;
    // Debounced, so a quick double tap does not start the sign-in or permission flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configureSend(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureSendEmailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupSendOption = null;
    target.radioSendEmailCM = null;
    target.radioSendEmailGmail = null;
    target.textSendGmailDetails = null;

    // Listeners are detached after the activity fields are cleared and before the parent binding
    // unbinds its own views.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;

    super.unbind();
  }
}
