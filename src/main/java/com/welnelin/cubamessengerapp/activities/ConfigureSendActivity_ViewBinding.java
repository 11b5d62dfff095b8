/*
 * Binds the send-option radio group, its two radio buttons and the two detail texts to the send
 * configuration activity. Save-button taps go through a debounced listener to configureSend.
 * unbind clears these fields and the listener once, then hands on to the parent binding.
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

public class ConfigureSendActivity_ViewBinding extends CMActivity_ViewBinding {
  private ConfigureSendActivity target;

  /**
   * Kept because the save button has no activity field but its listener still has to be removed in
   * unbind.
   */
  private View buttonSaveView;

  @UiThread
  public ConfigureSendActivity_ViewBinding(final ConfigureSendActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has another type, and names the
    // field in the message.
    target.radioGroupSendOption = Utils.findRequiredViewAsType(source, R.id.radioGroupSendOption, "field 'radioGroupSendOption'", RadioGroup.class);
    target.radioSendCM = Utils.findRequiredViewAsType(source, R.id.radioSendCM, "field 'radioSendCM'", RadioButton.class);
    target.radioSendLocal = Utils.findRequiredViewAsType(source, R.id.radioSendLocal, "field 'radioSendLocal'", RadioButton.class);
    target.textSendLocalDetails = Utils.findRequiredViewAsType(source, R.id.textSendLocalDetails, "field 'textSendLocalDetails'", TextView.class);
    target.textSendCMDetails = Utils.findRequiredViewAsType(source, R.id.textSendCMDetails, "field 'textSendCMDetails'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'configureSend'");
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configureSend(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureSendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroupSendOption = null;
    target.radioSendCM = null;
    target.radioSendLocal = null;
    target.textSendLocalDetails = null;
    target.textSendCMDetails = null;

    // The save button reference is held only here, so this is the one place its listener is
    // detached.
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;

    super.unbind();
  }
}
