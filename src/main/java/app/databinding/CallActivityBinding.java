/*
 * Gives typed access to the views of the activity_call layout, whose root is a CoordinatorLayout.
 * inflate builds the tree and hands the root to bind, which resolves the body, contact-info block,
 * toolbar and its title in that order. The body is wrapped in a CallBalanceBinding, so its own
 * views are reached through bodyBinding. If any required id is absent, binding ends with a
 * NullPointerException naming that id, not with a partly filled holder.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class CallActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot; the cast in bind makes a root of any class other than CoordinatorLayout
   * fail with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holder for the view under R.id.body, created by CallBalanceBinding.bind before the later
   * lookups run.
   */
  @NonNull
  public final CallBalanceBinding bodyBinding;

  @NonNull
  public final RelativeLayout contactInfoLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private CallActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CallBalanceBinding bodyBinding, @NonNull RelativeLayout contactInfoLayout,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.bodyBinding = bodyBinding;
    this.contactInfoLayout = contactInfoLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallActivityBinding bind(@NonNull View rootView) {
    // The labelled block lets each failed lookup jump straight to the error path, and id keeps the
    // id that failed.
    int id;
    missingId: {
      id = R.id.body;
      View bodyBinding = ViewBindings.findChildViewById(rootView, id);
      if (bodyBinding == null) {
        break missingId;
      }
      CallBalanceBinding binding_bodyBinding = CallBalanceBinding.bind(bodyBinding);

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

      return new CallActivityBinding((CoordinatorLayout) rootView, binding_bodyBinding,
          contactInfoLayout, toolbar, toolbarTitle);
    }
    // Reached only after a break, so id is the first required view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
