/*
 * Binds the Nauta recharge layout. inflate builds it unattached and adds it to the parent only
 * when asked, then bind looks up the button and the email field by id under a LinearLayout root.
 * The lookups run in order, button first, and the first missing view stops the bind with a
 * NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

/**
 * Binding for the Nauta account recharge screen: the account field and the recharge button.
 */
public final class RechargeNautaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText email;

  private RechargeNautaBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull EditText email) {
    this.rootView = rootView;
    this.button = button;
    this.email = email;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RechargeNautaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RechargeNautaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; with attachToParent true the parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_recharge_nauta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RechargeNautaBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the missing view, so a layout lacking both views reports only
    // R.id.button.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new RechargeNautaBinding((LinearLayout) rootView, button, email);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
