/*
 * Wraps a scrolling contact table. bind takes a ScrollView root, stores it both as the root and as
 * scrollView, and looks up the single TableLayout child, throwing NullPointerException with that
 * child's resource name if it is absent.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

public final class ContactListBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TableLayout tableContactList;

  private ContactListBinding(@NonNull ScrollView rootView, @NonNull ScrollView scrollView,
      @NonNull TableLayout tableContactList) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.tableContactList = tableContactList;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a root of the wrong type fails with ClassCastException
    // before the table is searched.
    ScrollView scrollView = (ScrollView) rootView;

    int id = R.id.tableContactList;
    TableLayout tableContactList = ViewBindings.findChildViewById(rootView, id);
    if (tableContactList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ContactListBinding((ScrollView) rootView, scrollView, tableContactList);
  }
}
