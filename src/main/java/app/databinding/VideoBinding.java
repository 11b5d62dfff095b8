/*
 * Gives typed access to the video screen's views. inflate creates the layout and passes its root
 * to bind, which looks up each required child by id and stops at the first one that is absent. The
 * constructor only stores the views that bind found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

/**
 * View binding for the video screen (activity_video). Its camera surface and buttons are a nested
 * VideoRecordBinding.
 */
public final class VideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final VideoRecordBinding buttons;

  @NonNull
  public final Toolbar toolbar;

  private VideoBinding(@NonNull LinearLayout rootView, @NonNull VideoRecordBinding buttons,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view afterwards. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a lookup that finds nothing breaks out while id still holds that child's id,
    // so the single throw after the block names whichever view was missing.
    missingId: {
      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      // A child missing inside the nested layout throws from VideoRecordBinding first.
      VideoRecordBinding binding_buttons = VideoRecordBinding.bind(buttons);

      // Buttons are checked first, so when both views are absent the error names buttons.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new VideoBinding((LinearLayout) rootView, binding_buttons, toolbar);
    }
    // getResourceName gives the full name, such as package:id/toolbar, which makes the error
    // message easier to read than the raw id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
