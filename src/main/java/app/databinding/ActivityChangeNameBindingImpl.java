/*
 * Implements the name-change binding over AbstractActivityChangeNameBinding. It takes its views
 * from ViewDataBinding.mapBindings and writes the CardProfile's userName and sendSms into them.
 * setViewModel records the model and ORs value 1 into the dirty flags, invalidateAll sets them to
 * 2, and both request a rebind. executeBindings later reads and clears the flags and updates both
 * views when mask 3 matches. CardProfile fields are read as plain values, so changes to them
 * appear only after setViewModel or invalidateAll runs again.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

/**
 * Data binding for the change name screen. userName goes to nameInput and sendSms goes to checkBox.
 */
@SuppressWarnings("PMD")
public class ActivityChangeNameBindingImpl extends AbstractActivityChangeNameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The toolbar, contact layout and title are found by id into slots 3, 4 and 5. Slots 1 and
        // 2 hold the name input and the check box, whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.layoutContactInfo, 4);
        sViewsWithIds.put(R.id.toolbarTitle, 5);
    }

    @NonNull
    private final CoordinatorLayout root;
    /**
     * Value 1 marks a new view model and value 2 a full invalidation. The constructor's
     * invalidateAll overwrites this initial all-ones value.
     */
    private long mDirtyFlags = -1L;

    public ActivityChangeNameBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Six slots, indices 0 to 5, match the highest slot, 5, used below.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityChangeNameBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Arguments follow the parent constructor's order (layout, toolbar, title, input, check
        // box), not slot order.
        super(bindingComponent, root, 0
                , (RelativeLayout) bindings[4], (Toolbar) bindings[3], (TextView) bindings[5],
                (EditText) bindings[1]
                , (CheckBox) bindings[2]);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        nameInput.setTag(null);
        checkBox.setTag(null);
        // Registers this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Sets the flags to 2 and queues the first binding pass.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // executeBindings tests mask 3, so value 2 alone is enough to refresh both views.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed (the count is 0 in the constructor), so this never requests
        // a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 is the only variable this layout accepts; any other id returns false with no side
        // effects.
        if (3 == variableId) {
            setViewModel((CardProfile) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(CardProfile viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // OR rather than assignment keeps a pending invalidation: flags of 2 become 3, which
            // still matches the mask.
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The lock guards only the flag swap. A setViewModel that arrives while views are being
        // written sets new flags and queues another pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CardProfile viewModel = this.viewModel;
        String viewModelUserName = null;
        boolean viewModelSendSms = false;

        if ((dirtyFlags & 3) != 0) {
            // A null model leaves userName null and sendSms false, so the input is set from null
            // and the box is unchecked.
            if (viewModel != null) {
                viewModelUserName = viewModel.userName;
                viewModelSendSms = viewModel.sendSms;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.nameInput, viewModelUserName);
            CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelSendSms);
        }
    }
}
