/*
 * Binds the activity_change_internet_account layout with view binding: a root CoordinatorLayout
 * plus two included views with the ids body and header. inflate turns the layout resource into
 * views and hands them to bind. bind finds each include and wraps it in ContentChangeEmailBinding
 * or ToolbarBinding. It fails at once, naming the resource of the first id it cannot find.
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

@SuppressWarnings("PMD")
public final class ActivityChangeInternetAccountBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final ContentChangeEmailBinding bodyBinding;

  @NonNull
  public final ToolbarBinding headerBinding;

  private ActivityChangeInternetAccountBinding(@NonNull CoordinatorLayout root,
      @NonNull ContentChangeEmailBinding bodyBinding, @NonNull ToolbarBinding headerBinding) {
    this.root = root;
    this.bodyBinding = bodyBinding;
    this.headerBinding = headerBinding;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityChangeInternetAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and the caller must set it as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeInternetAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from it,
    // while attaching stays under this method's control. attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_change_internet_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeInternetAccountBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run body first, then header, so if both are missing only body is reported. A
      // nested bind can also throw if the include lacks its own children.
      id = R.id.body;
      View bodyView = ViewBindings.findChildViewById(rootView, id);
      if (bodyView == null) {
        break missingId;
      }
      ContentChangeEmailBinding bodyBinding = ContentChangeEmailBinding.bind(bodyView);

      id = R.id.header;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }
      ToolbarBinding headerBinding = ToolbarBinding.bind(headerView);

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new ActivityChangeInternetAccountBinding((CoordinatorLayout) rootView, bodyBinding,
          headerBinding);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
