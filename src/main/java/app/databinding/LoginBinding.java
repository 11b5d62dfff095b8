package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

/**
 * Binding for the phone login screen (activity_login), whose root is a ScrollView. The country
 * spinner, the "+code" field and the number field sit on one row.
 */
public final class LoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView countryCode;

  @NonNull
  public final EditText phoneNumber;

  @NonNull
  public final Spinner spinnerCountryCode;

  private LoginBinding(@NonNull ScrollView rootView, @NonNull TextView countryCode,
      @NonNull EditText phoneNumber, @NonNull Spinner spinnerCountryCode) {
    this.rootView = rootView;
    this.countryCode = countryCode;
    this.phoneNumber = phoneNumber;
    this.spinnerCountryCode = spinnerCountryCode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root gets no layout parameters from a container and is never
   * attached.
   */
  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached and adds the view afterwards only when asked. Passing attachToParent true
   * with a null parent throws NullPointerException.
   */
  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing child, and ClassCastException if the root
   * is not a ScrollView.
   */
  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.countryCode;
      TextView countryCode = ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = R.id.phoneNumber;
      EditText phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.spinnerCountryCode;
      Spinner spinnerCountryCode = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCountryCode == null) {
        break missingId;
      }

      return new LoginBinding((ScrollView) rootView, countryCode, phoneNumber, spinnerCountryCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
