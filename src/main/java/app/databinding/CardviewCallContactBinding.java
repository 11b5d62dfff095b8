package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.Contact;

/**
 * Data-binding base for the contact card of the call screens. The name and the number come from
 * the contact variable; the avatar and the flag are filled by the screens themselves.
 */
public abstract class CardviewCallContactBinding extends ViewDataBinding {
  @NonNull
  public final TextView avatarText;

  @NonNull
  public final ImageView flagImage;

  protected Contact mContact;

  protected CardviewCallContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView avatarText, ImageView flagImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarText = avatarText;
    this.flagImage = flagImage;
  }

  /**
   * A null contact is allowed and clears the name and the number.
   */
  public abstract void setContact(@Nullable Contact contact);

  @NonNull
  public static CardviewCallContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CardviewCallContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardviewCallContactBinding>inflateInternal(inflater, R.layout.cardview_call_contact, root, attachToRoot, component);
  }

  /**
   * Binds a card already in a view tree, as the call screens do with the card they include.
   */
  @NonNull
  public static CardviewCallContactBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CardviewCallContactBinding bind(@NonNull View view, @Nullable Object component) {
    return (CardviewCallContactBinding) ViewDataBinding.bind(component, view, R.layout.cardview_call_contact);
  }
}
