/*
 * Binds the views of the activity_contacts layout to typed fields. inflate builds the view tree
 * from the layout and passes its root to bind, which looks up each required child by id in a fixed
 * order and hands them to the private constructor only when all are found. The lookups use
 * ViewBindings.findChildViewById, which searches below the root, so none of the ten public fields
 * is the root itself. Apart from these references the binding keeps no state.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.welnelin.cubamessengerapp.R;

/**
 * Binding for the section list screen, whose root is a CoordinatorLayout. collapsibleToolbar is a
 * direct child of the AppBarLayout, so its layout params are AppBarLayout.LayoutParams.
 */
public final class ActivityContactsBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, already typed as CoordinatorLayout so callers need no cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout collapsibleToolbar;

  @NonNull
  public final ExtendedFloatingActionButton fabButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView toolbarOpenCallHistory;

  @NonNull
  public final ImageView toolbarOpenCalls;

  @NonNull
  public final ImageView toolbarOpenNautas;

  @NonNull
  public final ImageView toolbarOpenRechargeHistory;

  @NonNull
  public final ImageView toolbarOpenRecharges;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Called only from bind, after every lookup has succeeded, so no argument is null.
   */
  private ActivityContactsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout collapsibleToolbar, @NonNull ExtendedFloatingActionButton fabButton,
      @NonNull RecyclerView recyclerView, @NonNull EditText searchInput,
      @NonNull ImageView toolbarOpenCallHistory, @NonNull ImageView toolbarOpenCalls,
      @NonNull ImageView toolbarOpenNautas, @NonNull ImageView toolbarOpenRechargeHistory,
      @NonNull ImageView toolbarOpenRecharges, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.collapsibleToolbar = collapsibleToolbar;
    this.fabButton = fabButton;
    this.recyclerView = recyclerView;
    this.searchInput = searchInput;
    this.toolbarOpenCallHistory = toolbarOpenCallHistory;
    this.toolbarOpenCalls = toolbarOpenCalls;
    this.toolbarOpenNautas = toolbarOpenNautas;
    this.toolbarOpenRechargeHistory = toolbarOpenRechargeHistory;
    this.toolbarOpenRecharges = toolbarOpenRecharges;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The root gets no layout parameters from a container and is never
   * attached.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When parent is non-null the inflater uses it to build the root's layout params even though it
   * does not attach the view.
   */
  @NonNull
  public static ActivityContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root; with true the inflater would return
    // the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.activity_contacts, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing child, and ClassCastException if the root
   * is not a CoordinatorLayout.
   */
  @NonNull
  public static ActivityContactsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Every successful path returns from inside this block, so the code after it runs only after a
    // break for a missing view.
    missingId: {
      // The lookup order decides which id is reported when several are absent: with both fabButton
      // and toolbarTitle missing, the message names fabButton because it is checked first.
      id = R.id.collapsibleToolbar;
      LinearLayout collapsibleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsibleToolbar == null) {
        break missingId;
      }

      id = R.id.fabButton;
      ExtendedFloatingActionButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.toolbarOpenCallHistory;
      ImageView toolbarOpenCallHistory = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpenCallHistory == null) {
        break missingId;
      }

      id = R.id.toolbarOpenCalls;
      ImageView toolbarOpenCalls = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpenCalls == null) {
        break missingId;
      }

      id = R.id.toolbarOpenNautas;
      ImageView toolbarOpenNautas = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpenNautas == null) {
        break missingId;
      }

      id = R.id.toolbarOpenRechargeHistory;
      ImageView toolbarOpenRechargeHistory = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpenRechargeHistory == null) {
        break missingId;
      }

      id = R.id.toolbarOpenRecharges;
      ImageView toolbarOpenRecharges = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOpenRecharges == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups succeed, so a layout whose root has the wrong
      // type and that also lacks a child reports the missing child first.
      return new ActivityContactsBinding((CoordinatorLayout) rootView, collapsibleToolbar,
          fabButton, recyclerView, searchInput, toolbarOpenCallHistory, toolbarOpenCalls,
          toolbarOpenNautas, toolbarOpenRechargeHistory, toolbarOpenRecharges, toolbarTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
