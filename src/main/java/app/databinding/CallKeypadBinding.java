/*
 * Binds the views of the call keypad screen. inflate builds the activity_call_keypad layout and
 * passes its root to bind, which looks up six views by id in order and wraps them with the
 * CoordinatorLayout root. Callers that already hold the inflated view may call bind directly. The
 * first id not found aborts binding with a NullPointerException naming that resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallKeypadBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton imageCall;

  @NonNull
  public final RelativeLayout layoutContactInfo;

  @NonNull
  public final EditText phone;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private CallKeypadBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageButton imageCall,
      @NonNull RelativeLayout layoutContactInfo, @NonNull EditText phone,
      @NonNull TextView textDescription, @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.imageCall = imageCall;
    this.layoutContactInfo = layoutContactInfo;
    this.phone = phone;
    this.textDescription = textDescription;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallKeypadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is false even when the caller asks to attach, so the
    // call returns the new root rather than the parent; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.activity_call_keypad, parent, false);
    // When attachToParent is true the parent must not be null, or addView throws
    // NullPointerException before any binding is made.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallKeypadBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.imageCall;
      ImageButton imageCall = ViewBindings.findChildViewById(rootView, id);
      if (imageCall == null) {
        break missingId;
      }

      id = R.id.layoutContactInfo;
      RelativeLayout layoutContactInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutContactInfo == null) {
        break missingId;
      }

      id = R.id.phone;
      EditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.textDescription;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      return new CallKeypadBinding((CoordinatorLayout) rootView, imageCall, layoutContactInfo,
          phone, textDescription, toolbar, toolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
