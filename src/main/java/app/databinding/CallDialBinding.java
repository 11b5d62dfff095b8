/*
 * Binds the activity_call_dial layout, a CoordinatorLayout holding two included parts. bind finds
 * the body child and wraps it in CallDialpadBodyBinding, then finds the header child and wraps it
 * in ToolbarBinding. Callers reach the dial pad and toolbar views through these two nested
 * holders. The body is looked up first, so a layout lacking both reports the body id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallDialBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Dial pad views, bound from the child with id R.id.body.
   */
  @NonNull
  public final CallDialpadBodyBinding bodyBinding;

  /**
   * Toolbar views, bound from the child with id R.id.header.
   */
  @NonNull
  public final ToolbarBinding headerBinding;

  private CallDialBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CallDialpadBodyBinding bodyBinding, @NonNull ToolbarBinding headerBinding) {
    this.rootView = rootView;
    this.bodyBinding = bodyBinding;
    this.headerBinding = headerBinding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallDialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallDialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below runs only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_call_dial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallDialBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so the exception after a break names the missing child.
    int id;
    missingId: {
      id = R.id.body;
      View bodyBinding = ViewBindings.findChildViewById(rootView, id);
      if (bodyBinding == null) {
        break missingId;
      }
      CallDialpadBodyBinding binding_bodyBinding = CallDialpadBodyBinding.bind(bodyBinding);

      id = R.id.header;
      View headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }
      // The header is wrapped only after the body has been found and wrapped, so a body failure
      // never reaches this lookup.
      ToolbarBinding binding_headerBinding = ToolbarBinding.bind(headerBinding);

      return new CallDialBinding((CoordinatorLayout) rootView, binding_bodyBinding,
          binding_headerBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
