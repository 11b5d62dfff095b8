/*
 * Concrete binding for the phone-change verification layout. A static table gives each view with
 * an id a slot in the array that mapBindings fills from the inflated tree. The private constructor
 * then hands those slots to the base fields. A single long mask tracks pending work: invalidateAll
 * sets a bit and requests a rebind, and executeBindings only clears the mask because no view in
 * this layout takes a bound value.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

public class ChangePhoneVerifyBindingImpl extends ChangePhoneVerifyBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps a view id to its slot. Slot 0 is the root, so the 13 ids fill slots 1 through 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.layoutContactInfo, 2);
        sViewsWithIds.put(R.id.toolbarTitle, 3);
        sViewsWithIds.put(R.id.textWelcome, 4);
        sViewsWithIds.put(R.id.textLogin, 5);
        sViewsWithIds.put(R.id.phoneNumberLayout, 6);
        sViewsWithIds.put(R.id.smsCode, 7);
        sViewsWithIds.put(R.id.tvTextSent, 8);
        sViewsWithIds.put(R.id.llPhoneNumber, 9);
        sViewsWithIds.put(R.id.countryFlag, 10);
        sViewsWithIds.put(R.id.tvPhoneNumber, 11);
        sViewsWithIds.put(R.id.buttonLogin2, 12);
        sViewsWithIds.put(R.id.buttonLogin, 13);
    }
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

    public ChangePhoneVerifyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 slots means the root plus 13 ids, so the array size is the highest slot (13) plus
        // one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ChangePhoneVerifyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched. Slots are passed in base-constructor
        // order, not slot order: buttonLogin comes from slot 13 and buttonLogin2 from slot 12.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.EditText) bindings[7]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            );
        this.rootView = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the layout tag that mapBindings read on the root. setRootTag then stores this
        // binding on the root view so it can be found from the view.
        this.rootView.setTag(null);
        setRootTag(root);
        // A full invalidation here makes the first frame run executeBindings, which brings the
        // mask to zero.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit. Any nonzero mask counts as a pending binding.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock that executeBindings uses to clear the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted, and it goes to setViewModel; the cast throws
        // ClassCastException for anything that is not a CardProfile. Every other id returns false.
        if (3 == variableId) {
            setViewModel((app.model.CardProfile) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the profile only. No dirty bit is set and no rebind is scheduled, so the views are
     * not refreshed by this call.
     */
    public void setViewModel(app.model.CardProfile ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change can trigger a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is bound to an expression, so a rebind only clears the mask.
            // hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
