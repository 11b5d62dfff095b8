/*
 * Gives typed access to the views of a call balance panel. bind looks up five direct views and one
 * nested contact card under a given root in a fixed order, then builds the binding with a
 * RelativeLayout root. The first missing id ends the search with a NullPointerException naming it.
 * All fields are final and set once.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallBalanceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button buttonCallRecharge;

  @NonNull
  public final Button callButton;

  @NonNull
  public final CardviewCallContactBinding contact;

  @NonNull
  public final LinearLayout rlBalance;

  @NonNull
  public final TextView textAvalaibleBalance;

  @NonNull
  public final TextView textMinutes;

  private CallBalanceBinding(@NonNull RelativeLayout rootView, @NonNull Button buttonCallRecharge,
      @NonNull Button callButton, @NonNull CardviewCallContactBinding contact,
      @NonNull LinearLayout rlBalance, @NonNull TextView textAvalaibleBalance,
      @NonNull TextView textMinutes) {
    this.rootView = rootView;
    this.buttonCallRecharge = buttonCallRecharge;
    this.callButton = callButton;
    this.contact = contact;
    this.rlBalance = rlBalance;
    this.textAvalaibleBalance = textAvalaibleBalance;
    this.textMinutes = textMinutes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallBalanceBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.buttonCallRecharge;
      Button buttonCallRecharge = ViewBindings.findChildViewById(rootView, id);
      if (buttonCallRecharge == null) {
        break missingId;
      }

      id = R.id.callButton;
      Button callButton = ViewBindings.findChildViewById(rootView, id);
      if (callButton == null) {
        break missingId;
      }

      id = R.id.contact;
      // Found as a plain View because it is passed straight to CardviewCallContactBinding.bind
      // rather than stored.
      View contact = ViewBindings.findChildViewById(rootView, id);
      if (contact == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before rlBalance and the later
      // ids are checked.
      CardviewCallContactBinding binding_contact = CardviewCallContactBinding.bind(contact);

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

      id = R.id.textMinutes;
      TextView textMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textMinutes == null) {
        break missingId;
      }

      // rootView must be a RelativeLayout; otherwise this cast throws ClassCastException, but only
      // once every lookup has passed.
      return new CallBalanceBinding((RelativeLayout) rootView, buttonCallRecharge, callButton,
          binding_contact, rlBalance, textAvalaibleBalance, textMinutes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
