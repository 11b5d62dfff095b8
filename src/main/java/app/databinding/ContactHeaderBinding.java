/*
 * Binds the contact header row, whose root is a RelativeLayout. bind looks up the back, call,
 * flag, status, recharge and request-recharge icons and the initial, name and phone texts one by
 * one. It stops at the first missing view and throws with that view's resource name. The root is
 * exposed twice, through getRoot and as containerLayout. ChatHeaderBinding binds this row as a
 * nested header, so a failure here surfaces from that caller's bind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class ContactHeaderBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView backIcon;

  public final ImageView callIcon;

  public final ImageView countryFlag;

  public final ImageView imageStatus;

  /**
   * Holds the same object as rootView and needs no lookup.
   */
  public final RelativeLayout containerLayout;

  public final ImageView rechargeIcon;

  public final ImageView requestRechargeIcon;

  public final TextView textContactInitial;

  public final TextView textContactName;

  public final TextView textContactPhone;

  private ContactHeaderBinding(RelativeLayout rootView, ImageView backIcon,
      ImageView callIcon, ImageView countryFlag, ImageView imageStatus,
      RelativeLayout containerLayout, ImageView rechargeIcon,
      ImageView requestRechargeIcon, TextView textContactInitial,
      TextView textContactName, TextView textContactPhone) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.callIcon = callIcon;
    this.countryFlag = countryFlag;
    this.imageStatus = imageStatus;
    this.containerLayout = containerLayout;
    this.rechargeIcon = rechargeIcon;
    this.requestRechargeIcon = requestRechargeIcon;
    this.textContactInitial = textContactInitial;
    this.textContactName = textContactName;
    this.textContactPhone = textContactPhone;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ContactHeaderBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Lookups run in field order. When several views are missing, the error names the first of
      // them, for example backIcon before callIcon.
      id = R.id.backIcon;
      // findChildViewById searches below the root and returns null when no view has this id.
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.callIcon;
      ImageView callIcon = ViewBindings.findChildViewById(rootView, id);
      if (callIcon == null) {
        break missingId;
      }

      id = R.id.countryFlag;
      ImageView countryFlag = ViewBindings.findChildViewById(rootView, id);
      if (countryFlag == null) {
        break missingId;
      }

      id = R.id.imageStatus;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      // Taken from the root by a cast rather than a lookup, so it can never be missing. The cast
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.rechargeIcon;
      ImageView rechargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (rechargeIcon == null) {
        break missingId;
      }

      id = R.id.requestRechargeIcon;
      ImageView requestRechargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (requestRechargeIcon == null) {
        break missingId;
      }

      id = R.id.textContactInitial;
      TextView textContactInitial = ViewBindings.findChildViewById(rootView, id);
      if (textContactInitial == null) {
        break missingId;
      }

      id = R.id.textContactName;
      TextView textContactName = ViewBindings.findChildViewById(rootView, id);
      if (textContactName == null) {
        break missingId;
      }

      id = R.id.textContactPhone;
      TextView textContactPhone = ViewBindings.findChildViewById(rootView, id);
      if (textContactPhone == null) {
        break missingId;
      }

      // Passes the nine looked-up views, plus the root twice: once as rootView and once as
      // containerLayout.
      return new ContactHeaderBinding((RelativeLayout) rootView, backIcon, callIcon, countryFlag,
          imageStatus, containerLayout, rechargeIcon, requestRechargeIcon, textContactInitial,
          textContactName, textContactPhone);
    }
    // id still holds the id of the lookup that failed, because each step assigns it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    // A malformed layout is reported as a NullPointerException, so a caller that wants to handle
    // it must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
