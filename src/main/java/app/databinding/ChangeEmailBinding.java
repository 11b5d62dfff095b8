/*
 * Declares the data-binding class for the change email screen, holding five views and a
 * CardProfile view model. A concrete subclass supplies setViewModel and the binding logic. Both
 * inflate forms end in ViewDataBinding.inflateInternal with the activity_change_email layout, no
 * parent and no attaching.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

public abstract class ChangeEmailBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final EditText editEmail;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView title;

  @Bindable
  protected CardProfile mViewModel;

  protected ChangeEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkBox, RelativeLayout layout, Toolbar toolbar, TextView title,
      EditText editEmail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.layout = layout;
    this.toolbar = toolbar;
    this.title = title;
    this.editEmail = editEmail;
  }

  public abstract void setViewModel(@Nullable CardProfile viewModel);

  @NonNull
  public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever component was registered with DataBindingUtil as the default.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ChangeEmailBinding>inflateInternal(inflater, R.layout.activity_change_email, null, false, component);
  }
}
