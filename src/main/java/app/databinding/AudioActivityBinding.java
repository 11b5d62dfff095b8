/*
 * Gives typed access to the views of the activity_audio layout so callers skip repeated id
 * lookups. inflate builds the tree from that layout and passes its root to bind, which finds each
 * required child and returns one holder with final fields. The body child is wrapped in its own
 * AudioRecordBinding. A missing child stops binding with an exception naming its id, so this class
 * and the layout must keep the same ids.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class AudioActivityBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; bind casts the given view to LinearLayout, so any
   * other root class fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested holder built by AudioRecordBinding.bind from the view found under R.id.body.
   */
  @NonNull
  public final AudioRecordBinding bodyBinding;

  @NonNull
  public final RelativeLayout contactInfoLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private AudioActivityBinding(@NonNull LinearLayout rootView,
      @NonNull AudioRecordBinding bodyBinding, @NonNull RelativeLayout contactInfoLayout,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.bodyBinding = bodyBinding;
    this.contactInfoLayout = contactInfoLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudioActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudioActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself; the parent's layout params are still applied,
    // and addView runs only on request, so attachToParent true needs a non-null parent or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudioActivityBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the first missing view;
    // e.g. with toolbar absent, body and contact info are already found and the message names the
    // toolbar id.
    int id;
    missingId: {
      id = R.id.body;
      View bodyBinding = ViewBindings.findChildViewById(rootView, id);
      if (bodyBinding == null) {
        break missingId;
      }
      AudioRecordBinding binding_bodyBinding = AudioRecordBinding.bind(bodyBinding);

      id = R.id.layoutContactInfo;
      RelativeLayout contactInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactInfoLayout == null) {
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

      return new AudioActivityBinding((LinearLayout) rootView, binding_bodyBinding,
          contactInfoLayout, toolbar, toolbarTitle);
    }
    // getResourceName yields the package:type/name form that ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
