/*
 * Implements the email-change binding by passing the views found by ViewDataBinding.mapBindings up
 * to the ChangeEmailBinding parent, then keeping two of them in step with a CardProfile. Pending
 * work is kept as dirty flags: setViewModel ORs in value 1 and invalidateAll sets 2, and both
 * request a rebind. executeBindings later takes a snapshot of the flags, clears them, and rewrites
 * the views when either bit is set. Fields inside CardProfile are not observed, so model edits
 * show only after setViewModel or invalidateAll runs again.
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
 * Data binding for the change email screen. It pushes the view model's email into editEmail
 * and active into checkBox.
 */
@SuppressWarnings("PMD")
public class ActivityChangeEmailBindingImpl extends ChangeEmailBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 3 to 5 are found by id. Slots 0 to 2 hold the root and the two views the binding
        // writes, whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.layoutContactInfo, 4);
        sViewsWithIds.put(R.id.toolbarTitle, 5);
    }

    @NonNull
    private final CoordinatorLayout root;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 2, so the
     * first executeBindings rewrites both views.
     */
    private long mDirtyFlags = -1L;

    public ActivityChangeEmailBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The array holds 6 slots, indices 0 to 5, which covers the root and every mapped view.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityChangeEmailBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // localFieldCount is 0, so no observable fields are registered. The casts assume the
        // layout has these view types at these slots.
        super(bindingComponent, root, 0
                , (CheckBox) bindings[2], (RelativeLayout) bindings[4],
                (Toolbar) bindings[3], (TextView) bindings[5], (EditText) bindings[1]
        );
        // Tags are cleared once mapBindings has located the views, which leaves each tag free for
        // other use.
        checkBox.setTag(null);
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        editEmail.setTag(null);
        // Stores this binding on the root view so DataBindingUtil can later find it from that
        // view.
        setRootTag(root);
        // Marks everything dirty, so the first binding pass shows the model's values, or the
        // null-model defaults if no model is set.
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
            // executeBindings tests mask 3, so this value alone (2 & 3 = 2) is enough to trigger a
            // full rewrite.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no change to a nested observable ever schedules a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 3 maps to the view model. Any other id returns false, which tells the
        // caller the variable was ignored.
        if (3 == variableId) {
            setViewModel((CardProfile) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(CardProfile viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // OR keeps a pending invalidation: flags of 2 become 3, and both values still pass the
            // mask test.
            mDirtyFlags |= 1;
        }
        // Notifies property listeners on this binding about id 3 before the rebind is queued.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are read and cleared under the lock. An update that arrives during the view
        // writes below then sets fresh flags and gets its own rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CardProfile viewModel = this.mViewModel;
        String viewModelEmail = null;
        boolean viewModelEmailPromo = false;

        if ((dirtyFlags & 3) != 0) {
            // With a null model the defaults stay: the email text is set from null and the box is
            // left unchecked.
            if (viewModel != null) {
                viewModelEmail = viewModel.email;
                viewModelEmailPromo = viewModel.emailPromo;
            }
        }
        if ((dirtyFlags & 3) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelEmailPromo);

            TextViewBindingAdapter.setText(this.editEmail, viewModelEmail);
        }
    }
}
