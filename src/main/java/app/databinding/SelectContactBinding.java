/*
 * Binds the contact picker layout. inflate loads select_contact and then hands the root to bind.
 * bind finds the included list by the id content and wraps it in a ContactListBinding. The result
 * keeps the LinearLayout root next to that nested binding. A missing include fails during binding
 * with a NullPointerException that names the resource id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

/**
 * Binding for the contact picker. content is the included contact list, whose table takes the
 * contact rows.
 */
public final class SelectContactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContactListBinding content;

  private SelectContactBinding(@NonNull LinearLayout rootView,
      @NonNull ContactListBinding content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and added explicitly below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.select_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectContactBinding bind(@NonNull View rootView) {
    // The include carries the id content, so the included list's root is looked up by that id.
    int id = R.id.content;
    View content = ViewBindings.findChildViewById(rootView, id);
    // Binding fails here instead of leaving content null; the id's resource name is looked up only
    // to build the error message.
    if (content == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ContactListBinding binding_content = ContactListBinding.bind(content);

    // The cast requires the layout root to be a LinearLayout; any other root type throws
    // ClassCastException.
    return new SelectContactBinding((LinearLayout) rootView, binding_content);
  }
}
