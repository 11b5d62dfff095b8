/*
 * Concrete binding for the contact form; it copies a Contact's name, phone and landline into three
 * EditTexts. mapBindings fills 27 slots from the inflated tree. The constructor casts them into
 * the base fields and clears the tags of the tag-addressed views. setViewModel and invalidateAll
 * set bits in a shared dirty mask and request a rebind. executeBindings later takes and clears
 * that mask under the lock, reads the contact once and writes the three strings through
 * TextViewBindingAdapter. No observable fields are registered, so later edits inside the same
 * Contact show only after another setViewModel or invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welnelin.cubamessengerapp.R;

public class ContactFormBindingImpl extends ContactFormBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root. Slots 1–3 are the name, landline and phone fields, which have no
        // entry here because they carry bound text and are found by their layout tags. The listed
        // ids take slots 4–26, 27 slots in all.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.layoutContactInfo, 5);
        sViewsWithIds.put(R.id.toolbarTitle, 6);
        sViewsWithIds.put(R.id.layoutContactAdd, 7);
        sViewsWithIds.put(R.id.textContactInitialAdd, 8);
        sViewsWithIds.put(R.id.layoutSelectContactImage, 9);
        sViewsWithIds.put(R.id.textSelectContactImage, 10);
        sViewsWithIds.put(R.id.textContactImageSeparator, 11);
        sViewsWithIds.put(R.id.textContactImageDelete, 12);
        sViewsWithIds.put(R.id.layoutInCubaContactPhone, 13);
        sViewsWithIds.put(R.id.spinnerCountryCode, 14);
        sViewsWithIds.put(R.id.editInCubaContactPhone, 15);
        sViewsWithIds.put(R.id.layoutOutCubaPhones, 16);
        sViewsWithIds.put(R.id.layoutOutCubaContactPhone, 17);
        sViewsWithIds.put(R.id.textOutCubaLandline, 18);
        sViewsWithIds.put(R.id.layoutOutCubaContactLandline, 19);
        sViewsWithIds.put(R.id.buttonSaveContact, 20);
        sViewsWithIds.put(R.id.listDivider, 21);
        sViewsWithIds.put(R.id.buttonAddFromPhone, 22);
        sViewsWithIds.put(R.id.buttonBlockContact, 23);
        sViewsWithIds.put(R.id.buttonUnBlockContact, 24);
        sViewsWithIds.put(R.id.buttonDeleteContact, 25);
        // countryHint holds the highest slot, 26, which fixes the array size at 27.
        sViewsWithIds.put(R.id.countryHint, 26);
    }
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootView;

    public ContactFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 27 is the highest slot (26) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private ContactFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The bound inputs reach the base fields out of slot order: editContactName from slot 1,
        // editContactPhone from slot 3 and editContactLandline from slot 2.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[22]
            , (android.widget.Button) bindings[23]
            , (android.widget.Button) bindings[25]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[24]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[15]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[21]
            , (android.widget.Spinner) bindings[14]
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[18]
            , (android.widget.Button) bindings[10]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[26]
            );
        // Resets the tags that mapBindings used to locate the three tag-addressed fields, as is
        // done for the root below.
        this.editContactName.setTag(null);
        this.editContactPhone.setTag(null);
        this.editContactLandline.setTag(null);
        this.rootView = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        // The first frame then runs executeBindings with bit 0x2 set. It writes the current
        // contact's text, which is empty while no contact is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is invalidate-all and 0x1 belongs to the view model. executeBindings tests
                // both through 0x3.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 2 goes to setViewModel; the cast throws ClassCastException for a value that is not a
        // Contact. Any other id returns false.
        if (2 == variableId) {
            setViewModel((app.model.Contact) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(app.model.Contact ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // The OR keeps a pending invalidate-all bit. The lock is the same one executeBindings
            // holds while it swaps the mask out.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on this binding with id 2, the same id setVariable accepts.
        notifyPropertyChanged(2);
        // Schedules executeBindings instead of running it. Several calls before the next frame
        // therefore bind only the last contact, because executeBindings reads mViewModel when it
        // runs.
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
            // Copying and zeroing under the lock means a setViewModel call made during this pass
            // sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPhone = null;
        java.lang.String viewModelName = null;
        // Read into a local so the whole pass uses one Contact even if setViewModel replaces it
        // meanwhile.
        app.model.Contact viewModel = mViewModel;
        java.lang.String viewModelLandline = null;

        // 0x3 covers both bits, so either a new view model or an invalidate-all rereads the
        // contact. After the constructor the mask is 0x2, and 0x2 & 0x3 = 0x2, which is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null contact all three strings stay null, and the fields below are
                // cleared.
                if (viewModel != null) {
                    // read viewModel.phone
                    viewModelPhone = viewModel.getPhone();
                    // read viewModel.name
                    viewModelName = viewModel.name;
                    // read viewModel.landline
                    viewModelLandline = viewModel.getLandline();
                }
        }
        // Same test as above, so the fields are written exactly when their values were read.
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText skips the write when the new text equals what the
            // field already shows.
            TextViewBindingAdapter.setText(this.editContactName, viewModelName);
            TextViewBindingAdapter.setText(this.editContactPhone, viewModelPhone);
            TextViewBindingAdapter.setText(this.editContactLandline, viewModelLandline);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
