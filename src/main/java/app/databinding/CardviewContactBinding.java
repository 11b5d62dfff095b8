package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.Contact;

/**
 * Data-binding base for a plain contact row (name, phone and avatar). The views are fixed at
 * construction, and only the contact variable changes afterwards.
 */
public abstract class CardviewContactBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView textContactInitial;

  protected Contact mContact;

  protected CardviewContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rootLayout, TextView textContactInitial) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.textContactInitial = textContactInitial;
  }

  /**
   * A null contact is allowed. It clears the bound name and phone.
   */
  public abstract void setContact(@Nullable Contact contact);

  @NonNull
  public static CardviewContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CardviewContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardviewContactBinding>inflateInternal(inflater, R.layout.cardview_contact, root, attachToRoot, component);
  }
}
