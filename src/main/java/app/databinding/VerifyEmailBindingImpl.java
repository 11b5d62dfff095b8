/*
 * Concrete data binding for the verify email layout. The constructor maps the root and the view
 * with id body into a two-slot array, binds the body as a ContentVerifyCodeBinding, and marks the
 * binding dirty. The layout has no variables or expressions, so the dirty flags only record
 * whether a rebind is pending. invalidateAll sets them, executeBindings clears them, and
 * hasPendingBindings reports them.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

/**
 * Data binding for the verify email screen. The layout has no expressions: it only maps the root
 * and binds the included body.
 */
@SuppressWarnings("PMD")
public class VerifyEmailBindingImpl extends VerifyEmailBinding {

    /**
     * Null because no data-binding layout is included that needs its own binding; the body is
     * found by its id instead.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot 0 is the root and slot 1 the included body.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.body, 1);
    }

    @NonNull
    private final CoordinatorLayout root;
    /**
     * Starts at -1, with every bit set, so a new binding counts as pending before its first
     * rebind.
     */
    private long mDirtyFlags = -1L;

    public VerifyEmailBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // mapBindings fills an array of size 2 using sViewsWithIds, so slot 1 holds the body view
        // that the private constructor binds.
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private VerifyEmailBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , ContentVerifyCodeBinding.bind((View) bindings[1])
        );
        this.root = (CoordinatorLayout) bindings[0];
        // The root's layout tag is cleared before setRootTag ties the root view to this binding.
        this.root.setTag(null);
        setRootTag(root);
        // Schedules the first pass, so hasPendingBindings stays true until executeBindings has
        // run.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero flag means executeBindings has not run since the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expressions, so a rebind only clears the pending flags.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
