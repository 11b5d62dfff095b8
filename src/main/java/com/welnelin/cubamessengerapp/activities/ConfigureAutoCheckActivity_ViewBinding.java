/*
 * Wires ConfigureAutoCheckActivity's bound fields and click handlers to the views of its layout;
 * ButterKnife.bind builds it with the activity and its root view. The constructor first lets the
 * CMActivity binding handle the base class. It then looks up each view by id, checks its type,
 * stores it in the activity's field and attaches debounced listeners that forward to the
 * activity's handler methods. The clicked views are kept so that unbind can detach their listeners
 * and clear every field it set.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigureAutoCheckActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  private ConfigureAutoCheckActivity target;

  /**
   * The four View fields exist only so unbind can remove the listeners set on them.
   */
  private View viewCheckBoxAutoConfigActive;

  private View viewCheckBoxAutoConfigActiveWiFi;

  private View viewButtonSave;

  private View viewTextActiveBolsaNauta;

  @UiThread
  public ConfigureAutoCheckActivity_ViewBinding(final ConfigureAutoCheckActivity target,
      View source) {
    // Base-class bindings are made first, so CMActivity's own fields are ready before this class's
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, with this description in the message, when
    // the id is not in the layout, so every id bound here must exist in
    // activity_configure_auto_check.
    view = Utils.findRequiredView(source, R.id.checkBoxAutoConfigActive, "field 'checkBoxAutoConfigActive' and method 'checkBoxACActiveOnClick'");
    // castView throws when the found view is not a CheckBox, instead of failing later at a field
    // access.
    target.checkBoxAutoConfigActive = Utils.castView(view, R.id.checkBoxAutoConfigActive, "field 'checkBoxAutoConfigActive'", CheckBox.class);
    viewCheckBoxAutoConfigActive = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkBoxACActiveOnClick(v);
      }
    });
    target.linearLayoutACActive = Utils.findRequiredViewAsType(source, R.id.linearLayoutACActive, "field 'linearLayoutACActive'", LinearLayout.class);
    target.spinnerAutoCheckInterval = Utils.findRequiredViewAsType(source, R.id.spinnerAutoCheckInterval, "field 'spinnerAutoCheckInterval'", Spinner.class);
    target.spinnerAutoCheckIntervalNigth = Utils.findRequiredViewAsType(source, R.id.spinnerAutoCheckIntervalNigth, "field 'spinnerAutoCheckIntervalNigth'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.checkBoxAutoConfigActiveWiFi, "field 'checkBoxAutoConfigActiveWiFi' and method 'checkBoxACActiveOnClickWiFi'");
    target.checkBoxAutoConfigActiveWiFi = Utils.castView(view, R.id.checkBoxAutoConfigActiveWiFi, "field 'checkBoxAutoConfigActiveWiFi'", CheckBox.class);
    viewCheckBoxAutoConfigActiveWiFi = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkBoxACActiveOnClickWiFi(v);
      }
    });
    target.linearLayoutACActiveWiFi = Utils.findRequiredViewAsType(source, R.id.linearLayoutACActiveWiFi, "field 'linearLayoutACActiveWiFi'", LinearLayout.class);
    target.spinnerAutoCheckIntervalWifi = Utils.findRequiredViewAsType(source, R.id.spinnerAutoCheckIntervalWifi, "field 'spinnerAutoCheckIntervalWifi'", Spinner.class);
    // The save button gets only a listener and no field, since the activity never reads the button
    // itself.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'savePhone'");
    viewButtonSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.savePhone(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textActiveBolsaNauta, "method 'activeBolsaNauta'");
    viewTextActiveBolsaNauta = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.activeBolsaNauta(v);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureAutoCheckActivity target = this.target;
    // A second call to unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected even if the activity object lives on.
    target.checkBoxAutoConfigActive = null;
    target.linearLayoutACActive = null;
    target.spinnerAutoCheckInterval = null;
    target.spinnerAutoCheckIntervalNigth = null;
    target.checkBoxAutoConfigActiveWiFi = null;
    target.linearLayoutACActiveWiFi = null;
    target.spinnerAutoCheckIntervalWifi = null;

    // The listeners capture target, so they are removed to drop that reference from the views.
    viewCheckBoxAutoConfigActive.setOnClickListener(null);
    viewCheckBoxAutoConfigActive = null;
    viewCheckBoxAutoConfigActiveWiFi.setOnClickListener(null);
    viewCheckBoxAutoConfigActiveWiFi = null;
    viewButtonSave.setOnClickListener(null);
    viewButtonSave = null;
    viewTextActiveBolsaNauta.setOnClickListener(null);
    viewTextActiveBolsaNauta = null;

    // The base bindings are cleared last, in reverse order of the constructor.
    super.unbind();
  }
}
