/*
 * Connects the pay configuration screen's card text and toggle button to the activity's fields.
 * Taps on the toggle and the new-card buttons go through debounced listeners to the activity's
 * handlers. unbind clears the fields and detaches the listeners, and it may run only once.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigurePaysActivity_ViewBinding extends CMActivity_ViewBinding {
  private ConfigurePaysActivity target;

  private View buttonConfigurePaysView;

  private View buttonNewRechargeView;

  @UiThread
  public ConfigurePaysActivity_ViewBinding(final ConfigurePaysActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.textPayCard = Utils.findRequiredViewAsType(source, R.id.textPayCard, "field 'textPayCard'", TextView.class);
    // This view is both a field and a click target, so it is looked up once, cast for the field,
    // and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.buttonConfigurePays, "field 'buttonConfigurePays' and method 'buttonConfigurePays'");
    target.buttonConfigurePays = Utils.castView(view, R.id.buttonConfigurePays, "field 'buttonConfigurePays'", Button.class);
    buttonConfigurePaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonConfigurePays(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonNewRecharge, "method 'buttonNewRecharge'");
    buttonNewRechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonNewRecharge(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigurePaysActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textPayCard = null;
    target.buttonConfigurePays = null;

    buttonConfigurePaysView.setOnClickListener(null);
    buttonConfigurePaysView = null;
    buttonNewRechargeView.setOnClickListener(null);
    buttonNewRechargeView = null;

    super.unbind();
  }
}
