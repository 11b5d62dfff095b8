/*
 * Binds the views of the in-call screen, including a nested contact card binding. inflate creates
 * the activity_calling layout and hands its root to bind. bind finds nine views in a fixed order,
 * turns the contact view into a CardviewCallContactBinding on the spot, and builds the binding
 * around the LinearLayout root. A lookup that returns null stops the process and throws
 * NullPointerException with that id's resource name. Every field is final, so a binding describes
 * one inflated view tree for its lifetime.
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

public final class CallingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCallRecharge;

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
  public final TextView textCallDuration;

  @NonNull
  public final TextView textCallStatus;

  @NonNull
  public final TextView textMinutes;

  private CallingBinding(@NonNull LinearLayout rootView, @NonNull Button buttonCallRecharge,
      @NonNull CardviewCallContactBinding contact, @NonNull ImageButton imageHangup,
      @NonNull ImageButton imageMute, @NonNull ImageButton imageSpeaker,
      @NonNull LinearLayout layoutButtons, @NonNull TextView textCallDuration,
      @NonNull TextView textCallStatus, @NonNull TextView textMinutes) {
    this.rootView = rootView;
    this.buttonCallRecharge = buttonCallRecharge;
    this.contact = contact;
    this.imageHangup = imageHangup;
    this.imageMute = imageMute;
    this.imageSpeaker = imageSpeaker;
    this.layoutButtons = layoutButtons;
    this.textCallDuration = textCallDuration;
    this.textCallStatus = textCallStatus;
    this.textMinutes = textMinutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that neither supplies a parent nor attaches.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps inflater.inflate returning the new root, which bind needs; when a
    // parent is given it still supplies the layout params.
    View root = inflater.inflate(R.layout.activity_calling, parent, false);
    // With attachToParent true, parent must be non-null; the root is added as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.buttonCallRecharge;
      Button buttonCallRecharge = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallRecharge == null) {
        break missingId;
      }

      id = R.id.contact;
      View contact = ViewBindings.findChildViewById(rootView, id);
      // Searched as a plain View, since only the binding made from it is kept.
      if (contact == null) {
        break missingId;
      }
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

      id = R.id.textCallDuration;
      TextView textCallDuration = ViewBindings.findChildViewById(rootView, id);
      if (textCallDuration == null) {
        break missingId;
      }

      id = R.id.textCallStatus;
      TextView textCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (textCallStatus == null) {
        break missingId;
      }

      id = R.id.textMinutes;
      TextView textMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textMinutes == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only after every lookup passes.
      return new CallingBinding((LinearLayout) rootView, buttonCallRecharge, binding_contact,
          imageHangup, imageMute, imageSpeaker, layoutButtons, textCallDuration, textCallStatus,
          textMinutes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
