package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.AccountActivity;

/**
 * Data-binding base for one history card on the contact info screen (recharge, call or chat).
 */
public abstract class CardviewContactActivityBinding extends ViewDataBinding {
  @NonNull
  public final ImageView avatarImage;

  protected AccountActivity mItem;

  protected CardviewContactActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView avatarImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
  }

  /**
   * A null item is allowed. It clears the bound texts and the root's type tag.
   */
  public abstract void setItem(@Nullable AccountActivity item);

  @NonNull
  public static CardviewContactActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CardviewContactActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardviewContactActivityBinding>inflateInternal(inflater, R.layout.cardview_contact_activity, root, attachToRoot, component);
  }
}
