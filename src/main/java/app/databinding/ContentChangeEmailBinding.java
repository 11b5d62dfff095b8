/*
 * Wraps a LinearLayout that holds a save button and an email input as a view binding. bind looks
 * up buttonSave, then editEmail, under the given root and throws with the resource name of the
 * first one missing. ActivityChangeInternetAccountBinding calls it on its included body view.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

@SuppressWarnings("PMD")
public final class ContentChangeEmailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final EditText emailInput;

  private ContentChangeEmailBinding(@NonNull LinearLayout rootView, @NonNull Button saveButton,
      @NonNull EditText emailInput) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.emailInput = emailInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentChangeEmailBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Looked up first, so if both views are missing the error names buttonSave.
      id = R.id.buttonSave;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.editEmail;
      EditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a LinearLayout.
      return new ContentChangeEmailBinding((LinearLayout) rootView, saveButton, emailInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
