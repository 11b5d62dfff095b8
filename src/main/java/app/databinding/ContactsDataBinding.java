/*
 * Binds a Contact view model to the contact info screen: setViewModel stores it, sets dirty bit
 * 0x1 and requests a rebind, and executeBindings writes its name and getDisplayName() into two
 * text views. The constructor first maps the 14 views of the inflated layout into slots and passes
 * 12 of them to the ContactInfoBinding constructor. It then clears the binding tags and marks
 * everything dirty, so the first pass runs even with no view model set. The dirty flags are shared
 * between the setters and the rebind, and are read and reset while synchronized on the binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welnelin.cubamessengerapp.R;

import app.model.Contact;

/**
 * The concrete binding DataBinderMapperImpl builds for activity_contact_info. Bit 0x1 of
 * mDirtyFlags marks a new view model and bit 0x2 a full invalidation.
 */
public class ContactsDataBinding extends ContactInfoBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 0 is the root. Slots 1 and 2 are the bound name and phone texts, found by their binding
   * tags; textContactPhone is slot 2. The views with ids and no expressions take slots 3 to 13.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.layoutContactInfo, 4);
    sViewsWithIds.put(R.id.textContactName, 5);
    sViewsWithIds.put(R.id.imageAvatar, 6);
    sViewsWithIds.put(R.id.layoutContactName, 7);
    sViewsWithIds.put(R.id.layoutContactPhone, 8);
    sViewsWithIds.put(R.id.imageCall, 9);
    sViewsWithIds.put(R.id.imageBack, 10);
    sViewsWithIds.put(R.id.layoutRecharge, 11);
    sViewsWithIds.put(R.id.imageStatus, 12);
    sViewsWithIds.put(R.id.layoutRequestRecharge, 13);
  }
  // views
  @NonNull
  private final TextView contactNameText;
  // variables
  private long mDirtyFlags = -1L;

  public ContactsDataBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 14 slots: the root, the two tagged texts and the eleven id entries numbered 3 to 13.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  private ContactsDataBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow the parent constructor's parameter order, not slot order.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.ImageView) bindings[9]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.LinearLayout) bindings[13]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.LinearLayout) bindings[8]
        , (android.widget.ImageView) bindings[12]
        , (android.widget.TextView) bindings[5]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.TextView) bindings[2]
        );
    ((View) bindings[0]).setTag(null);
    // Slot 1 is not handed to the parent, so this class keeps it; slot 2 went up to the parent as
    // textContactPhone.
    this.contactNameText = (TextView) bindings[1];
    this.contactNameText.setTag(null);
    // textContactPhone is assigned by the parent constructor, so it is reachable only after super
    // returns.
    this.textContactPhone.setTag(null);
    setRootTag(root);
    // Sets the full-invalidation bit, so the first rebind writes both texts, nulls included.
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
    // The view-model variable id, the same one setViewModel passes to notifyPropertyChanged; any
    // other id returns false to report the variable was not taken.
    if (2 == variableId) {
      setViewModel((Contact) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setViewModel(@Nullable Contact ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      // ORs so a pending 0x2 survives; for example 0x2 from the constructor becomes 0x3, and a
      // single rebind handles both.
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
      // Copy and clear together under the lock, so a setViewModel during the bind leaves a new bit
      // for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelName = null;
    java.lang.String viewModelDisplayName = null;
    app.model.Contact viewModel = mViewModel;

    // Either bit triggers a full rewrite; the constructor's 0x2 passes because 0x2 & 0x3 = 0x2.
    if ((dirtyFlags & 0x3L) != 0) {

                // With a null view model both texts are emptied.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.name;
                    // read viewModel.getDisplayName()
                    viewModelDisplayName = viewModel.getDisplayName();
                }

                TextViewBindingAdapter.setText(this.contactNameText, viewModelName);
                // The phone view gets getDisplayName(); textContactName in slot 5 has no
                // expression, so the bindings never write to it.
                TextViewBindingAdapter.setText(this.textContactPhone, viewModelDisplayName);
    }
  }
}
