/*
 * Binds the settings screen layout activity_settings. inflate creates the view unattached,
 * optionally adds it to the parent, then calls bind. bind resolves the included list by the id
 * content into an AbstractContentSettingsListBinding. A labeled block sends every failed lookup to
 * one place, which throws a NullPointerException naming the missing resource.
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
 * View binding for the settings screen. Its content is the included settings list, bound through
 * its own data binding.
 */
public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AbstractContentSettingsListBinding content;

  private SettingsBinding(@NonNull LinearLayout rootView,
      @NonNull AbstractContentSettingsListBinding content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added afterwards, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    // The label gives one exit for missing views: break skips the return and falls through to the
    // throw, with id still holding the id that was not found.
    missingId: {
      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The included list is a data-binding layout, so it is bound through the mapper by its tag.
      AbstractContentSettingsListBinding binding_content = AbstractContentSettingsListBinding.bind(content);

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new SettingsBinding((LinearLayout) rootView, binding_content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
