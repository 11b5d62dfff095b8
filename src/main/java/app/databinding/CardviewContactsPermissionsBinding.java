/*
 * Turns the inflated contacts-permission card into typed fields. inflate builds the view tree
 * unattached and adds it to the parent only on request. bind then looks up the spinner and the
 * retry button by id and passes them, with the CardView root, to the private constructor. If
 * either lookup fails, bind throws a NullPointerException naming the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

/**
 * View binding for the home card shown while the device contacts are not available: a spinner, or
 * a button to ask for the contacts permission again.
 */
public final class CardviewContactsPermissionsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button requestPermissionButton;

  private CardviewContactsPermissionsBinding(@NonNull CardView rootView,
      @NonNull ProgressBar progressBar, @NonNull Button requestPermissionButton) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.requestPermissionButton = requestPermissionButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewContactsPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewContactsPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still gives the root the parent's layout parameters without
    // adding it twice, and addView below does the attaching; attachToParent true with a null
    // parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.cardview_contacts_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewContactsPermissionsBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id holding the first missing view's id, which the code after the block turns
    // into a resource name for the message.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.requestPermissionButton;
      Button requestPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (requestPermissionButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CardView.
      return new CardviewContactsPermissionsBinding((CardView) rootView, progressBar,
          requestPermissionButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
