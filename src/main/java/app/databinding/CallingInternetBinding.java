/*
 * Binds the views of the internet calling screen. inflate builds activity_calling_internet and
 * forwards its root to bind. bind locates ten views in order, wraps the contact view in a
 * CardviewCallContactBinding as soon as it is found, and constructs the binding around the
 * LinearLayout root. The first view not found ends bind with a NullPointerException naming its
 * resource id. Fields are final and assigned only in the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallingInternetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button callButton;

  @NonNull
  public final CardviewCallContactBinding contact;

  @NonNull
  public final ImageButton imageHangup;

  @NonNull
  public final ImageButton imageMute;

  @NonNull
  public final ImageButton imageSpeaker;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final LinearLayout rlBalance;

  @NonNull
  public final TextView textAvalaibleBalance;

  @NonNull
  public final TextView textCallStatus;

  @NonNull
  public final View viewSeparator;

  private CallingInternetBinding(@NonNull LinearLayout rootView, @NonNull Button callButton,
      @NonNull CardviewCallContactBinding contact, @NonNull ImageButton imageHangup,
      @NonNull ImageButton imageMute, @NonNull ImageButton imageSpeaker,
      @NonNull LinearLayout layoutButtons, @NonNull LinearLayout rlBalance,
      @NonNull TextView textAvalaibleBalance, @NonNull TextView textCallStatus,
      @NonNull View viewSeparator) {
    this.rootView = rootView;
    this.callButton = callButton;
    this.contact = contact;
    this.imageHangup = imageHangup;
    this.imageMute = imageMute;
    this.imageSpeaker = imageSpeaker;
    this.layoutButtons = layoutButtons;
    this.rlBalance = rlBalance;
    this.textAvalaibleBalance = textAvalaibleBalance;
    this.textCallStatus = textCallStatus;
    this.viewSeparator = viewSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallingInternetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallingInternetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root itself, so bind receives the root and not the
    // parent; attaching, if requested, happens on the next line.
    View root = inflater.inflate(R.layout.activity_calling_internet, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here, before any
      // binding is made.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingInternetBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.callButton;
      Button callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.contact;
      View contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }
      // Built right after the contact view is found, so it runs before imageHangup and the later
      // ids are checked.
      CardviewCallContactBinding binding_contact = CardviewCallContactBinding.bind(contact);

      id = R.id.imageHangup;
      ImageButton imageHangup = ViewBindings.findChildViewById(rootView, id);
      if (imageHangup == null) {
        break missingId;
      }

      id = R.id.imageMute;
      ImageButton imageMute = ViewBindings.findChildViewById(rootView, id);
      if (imageMute == null) {
        break missingId;
      }

      id = R.id.imageSpeaker;
      ImageButton imageSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (imageSpeaker == null) {
        break missingId;
      }

      id = R.id.layoutButtons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.rlBalance;
      LinearLayout rlBalance = ViewBindings.findChildViewById(rootView, id);
      if (rlBalance == null) {
        break missingId;
      }

      id = R.id.textAvalaibleBalance;
      TextView textAvalaibleBalance = ViewBindings.findChildViewById(rootView, id);
      if (textAvalaibleBalance == null) {
        break missingId;
      }

      id = R.id.textCallStatus;
      TextView textCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (textCallStatus == null) {
        break missingId;
      }

      id = R.id.viewSeparator;
      View viewSeparator = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparator == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, and only after
      // all ten lookups.
      return new CallingInternetBinding((LinearLayout) rootView, callButton, binding_contact,
          imageHangup, imageMute, imageSpeaker, layoutButtons, rlBalance, textAvalaibleBalance,
          textCallStatus, viewSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
