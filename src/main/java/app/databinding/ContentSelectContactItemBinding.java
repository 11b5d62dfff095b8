/*
 * Provides a view binding for one contact row built from the content_select_contact_item layout: a
 * TableRow root with text views for the initial, name and phone. inflate builds the row from the
 * layout. bind checks the three text views in order and returns ready references, or throws a
 * NullPointerException naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welnelin.cubamessengerapp.R;

@SuppressWarnings("PMD")
public final class ContentSelectContactItemBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  /**
   * Refers to the same TableRow object as rootView, since bind casts the root itself to fill it.
   */
  @NonNull
  public final TableRow row;

  @NonNull
  public final TextView contactInitial;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactPhone;

  private ContentSelectContactItemBinding(@NonNull TableRow rootView, @NonNull TableRow row,
      @NonNull TextView contactInitial, @NonNull TextView contactName,
      @NonNull TextView contactPhone) {
    this.rootView = rootView;
    this.row = row;
    this.contactInitial = contactInitial;
    this.contactName = contactName;
    this.contactPhone = contactPhone;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentSelectContactItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the row, but the row is attached below only when
    // asked. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.content_select_contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentSelectContactItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Taken from the root itself, so this step cannot find a view missing. A root that is not a
      // TableRow throws ClassCastException instead.
      TableRow row = (TableRow) rootView;

      // Checked in the order initial, name, phone; the first missing one is the id reported.
      id = R.id.textContactInitial;
      TextView contactInitial = ViewBindings.findChildViewById(rootView, id);
      if (contactInitial == null) {
        break missingId;
      }

      id = R.id.textContactName;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.textContactPhone;
      TextView contactPhone = ViewBindings.findChildViewById(rootView, id);
      if (contactPhone == null) {
        break missingId;
      }

      return new ContentSelectContactItemBinding((TableRow) rootView, row, contactInitial,
          contactName, contactPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
