/*
 * Binds a Contact to the plain contact row. setContact stores the contact, sets dirty bit 0x1 and
 * asks the library for a rebind; invalidateAll sets bit 0x2 the same way. executeBindings later
 * writes the name into one text view and getDisplayName() into the other. The views are found
 * once, by mapBindings in the constructor, and the dirty flags are the only state shared between
 * the setters and the rebind, guarded by synchronizing on the binding.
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

public class CardviewContactBindingImpl extends CardviewContactBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the root (rootLayout), slots 1 and 2 the bound name and phone, found by their
   * binding tags. The avatar view has an id and no expression, so it takes slot 3.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textContactInitial, 3);
  }
  // views
  @NonNull
  private final TextView contactNameText;
  @NonNull
  private final TextView contactPhoneText;
  // variables
  private long mDirtyFlags = -1L;

  public CardviewContactBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 4 is the slot count: the root, the two tagged texts and the single id entry in
    // sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private CardviewContactBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[3]
        );
    // rootLayout was assigned from slot 0 by the parent constructor; this and the next clears
    // remove the binding tags mapBindings used to locate the views.
    this.rootLayout.setTag(null);
    this.contactNameText = (TextView) bindings[1];
    this.contactNameText.setTag(null);
    this.contactPhoneText = (TextView) bindings[2];
    this.contactPhoneText.setTag(null);
    // Stores this binding on the root view, so the library can find the binding from the view
    // later.
    setRootTag(root);
    // Marks everything dirty, so the first rebind clears both texts even if setContact is never
    // called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, since 0x2 alone already passes the 0x3 mask and covers any
        // pending 0x1.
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
    // 2 is the "contact" variable, the same id setContact passes to notifyPropertyChanged.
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
      // The OR keeps a pending 0x2: flags are 0x2 after construction, a setContact makes them 0x3,
      // and one rebind clears both bits.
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
      // Snapshot and reset under the lock, so a setContact arriving mid-bind sets a fresh bit and
      // gets its own pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String contactName = null;
    java.lang.String contactDisplayName = null;
    app.model.Contact contact = mContact;

    if ((dirtyFlags & 0x3L) != 0) {

                // A null contact leaves both strings null, which blanks both texts.
                if (contact != null) {
                    // read contact.name
                    contactName = contact.name;
                    // read contact.getDisplayName()
                    contactDisplayName = contact.getDisplayName();
                }

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactNameText, contactName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.contactPhoneText, contactDisplayName);
    }
  }
}
