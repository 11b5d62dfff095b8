/*
 * Implements the contact card binding: it takes the five views mapBindings found, fills the two
 * text views from the current contact, and defers that work until executeBindings runs. setContact
 * and invalidateAll mark dirty bits under a lock and ask for a rebind; executeBindings takes and
 * clears those bits and, when a relevant bit is set, writes contact.name and
 * contact.getDisplayName() into the two texts.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.Contact;

/**
 * Bit 0x1 of mDirtyFlags marks a new contact and bit 0x2 a full invalidation. executeBindings acts
 * when either is set (mask 0x3).
 */
public class CardviewCallContactBindingImpl extends CardviewCallContactBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * The avatar and the flag have ids but no expressions, so they get the fixed slots 3 and 4.
   * Slots 0 to 2 hold the root and the two bound texts.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textContactInitial, 3);
    sViewsWithIds.put(R.id.imageFlag, 4);
  }
  // views
  @NonNull
  private final android.view.ViewGroup mboundView0;
  @NonNull
  private final TextView nameText;
  @NonNull
  private final TextView phoneText;
  // variables
  private long mDirtyFlags = -1L;

  public CardviewCallContactBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings fills an array of five slots, one per view, using the slot numbers from the
    // layout tags and from sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private CardviewCallContactBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields: the card observes no observable fields, which is why onFieldChange always
    // returns false.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        );
    this.mboundView0 = (android.view.ViewGroup) bindings[0];
    this.mboundView0.setTag(null);
    this.nameText = (TextView) bindings[1];
    this.nameText.setTag(null);
    this.phoneText = (TextView) bindings[2];
    this.phoneText.setTag(null);
    setRootTag(root);
    // Marks a full invalidation so the first executeBindings writes the texts even before any
    // contact is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, replacing any pending bits.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 is the contact variable (see DataBinderMapperImpl.InnerBrLookup).
    if (2 == variableId) {
      setContact((Contact) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setContact(@Nullable Contact Contact) {
    this.mContact = Contact;
    synchronized(this) {
      // OR keeps a pending 0x2; right after construction the flags become 0x3.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock means a contact set while bindings run marks a fresh pass instead
      // of being lost.
      mDirtyFlags = 0;
    }
    java.lang.String contactName = null;
    java.lang.String contactDisplayName = null;
    app.model.Contact contact = mContact;

    if ((dirtyFlags & 0x3L) != 0) {

                // With a null contact both strings stay null, so both texts are cleared.
                if (contact != null) {
                    // read contact.name
                    contactName = contact.name;
                    // read contact.getDisplayName()
                    contactDisplayName = contact.getDisplayName();
                }

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, contactName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneText, contactDisplayName);
    }
  }
}
