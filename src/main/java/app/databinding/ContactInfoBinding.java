/*
 * Abstract data-binding base for the contact details screen. It exposes the toolbar, the avatar,
 * the back and call icons, the status image, the name and phone rows with their texts, and the
 * recharge and request-recharge rows. A Contact view model is declared. setViewModel is left
 * abstract for the concrete subclass that the runtime returns from inflate.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.Contact;

import com.welnelin.cubamessengerapp.R;

public abstract class ContactInfoBinding extends ViewDataBinding {
  /**
   * A LinearLayout here, while the contact form's layoutContactInfo is a RelativeLayout.
   */
  public final LinearLayout layoutContactInfo;

  public final ImageView imageBack;

  public final ImageView imageCall;

  public final LinearLayout layoutRecharge;

  public final LinearLayout layoutRequestRecharge;

  public final LinearLayout layoutContactName;

  public final LinearLayout layoutContactPhone;

  public final ImageView imageStatus;

  public final TextView textContactName;

  public final Toolbar toolbar;

  public final ImageView imageAvatar;

  public final TextView textContactPhone;

  /**
   * Set through the subclass's implementation of setViewModel.
   */
  protected Contact mViewModel;

  /**
   * Views arrive in field order. Several share ImageView or LinearLayout, so an order mismatch
   * still compiles but fills a field with the wrong view.
   */
  protected ContactInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutContactInfo, ImageView imageBack, ImageView imageCall,
      LinearLayout layoutRecharge, LinearLayout layoutRequestRecharge,
      LinearLayout layoutContactName, LinearLayout layoutContactPhone, ImageView imageStatus,
      TextView textContactName, Toolbar toolbar, ImageView imageAvatar,
      TextView textContactPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutContactInfo = layoutContactInfo;
    this.imageBack = imageBack;
    this.imageCall = imageCall;
    this.layoutRecharge = layoutRecharge;
    this.layoutRequestRecharge = layoutRequestRecharge;
    this.layoutContactName = layoutContactName;
    this.layoutContactPhone = layoutContactPhone;
    this.imageStatus = imageStatus;
    this.textContactName = textContactName;
    this.toolbar = toolbar;
    this.imageAvatar = imageAvatar;
    this.textContactPhone = textContactPhone;
  }

  public static ContactInfoBinding inflate(LayoutInflater inflater) {
    // Uses the default component, which may be null when none has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ContactInfoBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates activity_contact_info with no parent and without attaching.
    return ViewDataBinding.<ContactInfoBinding>inflateInternal(inflater, R.layout.activity_contact_info, null, false, component);
  }

  /**
   * Declared abstract so that callers can hand over the Contact through this base type without
   * naming the subclass.
   */
  public abstract void setViewModel(Contact viewModel);
}
