/*
 * Implements AbstractActivityChangePhoneBinding for a layout whose eleven child views are all
 * found by id through ViewDataBinding.mapBindings and passed up to the parent constructor. No view
 * is driven from the model: setViewModel only stores the CardProfile, and executeBindings only
 * clears the dirty flags. Because the constructor calls invalidateAll, hasPendingBindings reports
 * true from construction until the first binding pass runs.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

public class ActivityChangePhoneBindingImpl extends AbstractActivityChangePhoneBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 11 are all id lookups and slot 0 is the root, which is why mapBindings is
        // asked for 12 entries.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.layoutContactInfo, 2);
        sViewsWithIds.put(R.id.toolbarTitle, 3);
        sViewsWithIds.put(R.id.textWelcome, 4);
        sViewsWithIds.put(R.id.textLogin, 5);
        sViewsWithIds.put(R.id.textLogin2, 6);
        sViewsWithIds.put(R.id.spinnerCountryCode, 7);
        sViewsWithIds.put(R.id.phoneNumberLayout, 8);
        sViewsWithIds.put(R.id.countryCode, 9);
        sViewsWithIds.put(R.id.phoneNumber, 10);
        sViewsWithIds.put(R.id.buttonLogin, 11);
    }

    @NonNull
    private final CoordinatorLayout root;
    private long mDirtyFlags = -1L;

    public ActivityChangePhoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ActivityChangePhoneBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The parent expects the button, country code, contact layout, phone input, phone layout,
        // spinner, the two login texts, the welcome text, the toolbar and the title in that order.
        // That is why slots are passed out of order, starting with slot 11.
        super(bindingComponent, root, 0
                , (Button) bindings[11], (TextView) bindings[9], (RelativeLayout)
                        bindings[2], (EditText) bindings[10], (LinearLayout) bindings[8], (Spinner) bindings[7],
                (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[4]
                , (Toolbar) bindings[1], (TextView) bindings[3]
        );
        // Only the root's tag is cleared, because every child was found by id.
        this.root = (CoordinatorLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // Sets the flags to 2 and queues a pass, and that pass only resets them.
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
            // Value 2 makes hasPendingBindings return true until executeBindings runs.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, nothing inside the model can trigger a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Id 3 is forwarded to setViewModel; any other id returns false.
        if (3 == variableId) {
            setViewModel((CardProfile) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(CardProfile viewModel) {
        // No dirty flag is set and no rebind is requested, so storing a model changes nothing on
        // screen by itself.
        this.viewModel = viewModel;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void executeBindings() {
        // A binding pass does nothing but clear the flags; the views keep whatever other code has
        // set on them.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
