/*
 * Wires the Nauta configuration screen's views into its activity. The constructor looks up each
 * required view in the source hierarchy, casts it and assigns it to the activity's field. It also
 * attaches debounced click listeners that forward to activity methods, and unbind undoes all of
 * this. The constructor must run before the activity touches those fields, and unbind may run only
 * once afterwards, because a second call throws. Views that carry a listener are also kept in this
 * object's own fields, so unbind can still detach their listeners after the activity's fields are
 * cleared.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ConfigureNautaActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * Set to null by unbind, which also serves as the marker that unbinding already happened.
   */
  private ConfigureNautaActivity target;

  private View checkBoxEmailInternetFirstView;

  private View checkBoxCMEmailChangeView;

  private View buttonSaveView;

  @UiThread
  public ConfigureNautaActivity_ViewBinding(final ConfigureNautaActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing or wrongly typed view makes the lookup throw, with the quoted description in the
    // message, so the layout ids and the activity fields must stay in step.
    target.editNautaUser = Utils.findRequiredViewAsType(source, R.id.editNautaUser, "field 'editNautaUser'", EditText.class);
    target.editNautaPassword = Utils.findRequiredViewAsType(source, R.id.editNautaPassword, "field 'editNautaPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.checkBoxEmailInternetFirst, "field 'checkBoxEmailInternetFirst' and method 'checkBoxEmailInternetFirst'");
    target.checkBoxEmailInternetFirst = Utils.castView(view, R.id.checkBoxEmailInternetFirst, "field 'checkBoxEmailInternetFirst'", CheckBox.class);
    checkBoxEmailInternetFirstView = view;
    // The debounced listener drops repeat clicks that arrive before the first one has been
    // handled. This one calls the no-argument handler, while the other two pass the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkBoxEmailInternetFirst();
      }
    });
    target.textCMEmail = Utils.findRequiredViewAsType(source, R.id.textCMEmail, "field 'textCMEmail'", TextView.class);
    target.editCMEmail = Utils.findRequiredViewAsType(source, R.id.editCMEmail, "field 'editCMEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.checkBoxCMEmailChange, "field 'checkBoxCMEmailChange' and method 'checkBoxCMEmailChange'");
    target.checkBoxCMEmailChange = Utils.castView(view, R.id.checkBoxCMEmailChange, "field 'checkBoxCMEmailChange'", CheckBox.class);
    checkBoxCMEmailChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkBoxCMEmailChange(p0);
      }
    });
    // The save button has no activity field, only a handler, so just this local reference is kept
    // for unbind.
    view = Utils.findRequiredView(source, R.id.buttonSave, "method 'configureNauta'");
    buttonSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.configureNauta(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConfigureNautaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editNautaUser = null;
    target.editNautaPassword = null;
    target.checkBoxEmailInternetFirst = null;
    target.textCMEmail = null;
    target.editCMEmail = null;
    target.checkBoxCMEmailChange = null;

    checkBoxEmailInternetFirstView.setOnClickListener(null);
    checkBoxEmailInternetFirstView = null;
    checkBoxCMEmailChangeView.setOnClickListener(null);
    checkBoxCMEmailChangeView = null;
    buttonSaveView.setOnClickListener(null);
    buttonSaveView = null;

    super.unbind();
  }
}
