/*
 * Base class for the data binding of the home screen's frequent contact card, exposing its
 * layouts, avatar image and title text as final fields. It holds the bound ContactActivity in
 * mContact and leaves setContact to a subclass that pushes the contact's values into the views.
 * The static inflate methods create the card from cardview_home_frequent_contact through the data
 * binding runtime, using the default binding component unless one is given.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.ContactActivity;

public abstract class FrequentContactCardBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final LinearLayout callLayout;

  @NonNull
  public final LinearLayout messageLayout;

  @NonNull
  public final LinearLayout rechargeLayout;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final TextView titleText;

  /**
   * The contact last handed to setContact; the subclass reads it when bindings run, and it may be
   * null.
   */
  protected ContactActivity mContact;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected FrequentContactCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout infoLayout, ImageView avatarImage, LinearLayout callLayout,
      LinearLayout messageLayout, LinearLayout rechargeLayout, LinearLayout searchLayout,
      TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.infoLayout = infoLayout;
    this.avatarImage = avatarImage;
    this.callLayout = callLayout;
    this.messageLayout = messageLayout;
    this.rechargeLayout = rechargeLayout;
    this.searchLayout = searchLayout;
    this.titleText = titleText;
  }

  /**
   * The subclass stores the contact and schedules a rebind rather than updating the views at once.
   */
  public abstract void setContact(@Nullable ContactActivity contact);

  @NonNull
  public static FrequentContactCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component from DataBindingUtil; the four-argument overload accepts
    // another one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FrequentContactCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the card layout and returns the binding the runtime maps to it,
    // cast to this type.
    return ViewDataBinding.<FrequentContactCardBinding>inflateInternal(inflater, R.layout.cardview_home_frequent_contact, root, attachToRoot, component);
  }
}
