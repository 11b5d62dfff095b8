package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

import app.model.ContactActivity;

/**
 * Binding for layout cardview_frequent_contact, a frequent-contact card with the same views as
 * the home card (FrequentContactCardBinding) but no bound texts: only the info layout's tag
 * follows the contact (its id, 0 without one). Bit 0x1 of mDirtyFlags marks a new contact and bit
 * 0x2 a full invalidation.
 */
public class CardviewContactDetailsBindingImpl extends FrequentContactCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Every view other than the root is found by id; slot 0 is the root.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.textContactInitial, 1);
    sViewsWithIds.put(R.id.contactMessageBadge, 2);
    sViewsWithIds.put(R.id.lastCallInfo, 3);
    sViewsWithIds.put(R.id.lastRechargeInfo, 4);
    sViewsWithIds.put(R.id.lastMessageInfo, 5);
    sViewsWithIds.put(R.id.lastMessageSearch, 6);
  }
  // variables
  private long mDirtyFlags = -1L;

  public CardviewContactDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private CardviewContactDetailsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (android.widget.LinearLayout) bindings[5]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.TextView) bindings[1]
        );
    this.infoLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // 2 is the "contact" id of the mapper's BR table.
    if (2 == variableId) {
      setContact((ContactActivity) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setContact(@Nullable ContactActivity Contact) {
    this.mContact = Contact;
    synchronized(this) {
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
      mDirtyFlags = 0;
    }
    long contactId = 0L;
    app.model.ContactActivity contact = mContact;

    if ((dirtyFlags & 0x3L) != 0) {

                if (contact != null) {
                    // read contact.id
                    contactId = contact.id;
                }

                // The tag is a boxed Long, as on the home card.
                this.infoLayout.setTag(contactId);
    }
  }
}
