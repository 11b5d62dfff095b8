/*
 * Implements the settings-list data binding. ViewDataBinding.mapBindings fills a 12-slot array
 * from the layout; nine views go to the parent as public fields and this class keeps three more
 * text views private. setViewModel stores the CardProfile, ORs in dirty value 1 and requests a
 * rebind, while invalidateAll sets the flags to 2. executeBindings then reads four getters from
 * the model and writes the three private views plus settingName, skipping all writes when neither
 * bit is set. No model fields are observed, so changed profile data appears only after the model
 * is set again or the binding is invalidated.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

/**
 * Data binding for the settings list. It shows userName, email and maskedNumber in three
 * private text views, and encodedPhone in settingName.
 */
@SuppressWarnings("PMD")
public class ContentSettingsListBindingImpl extends AbstractContentSettingsListBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 5 to 11. Slots 0 to 4 hold the scroll root, the settingName text view
        // and the three private value views, whose tags the constructor clears.
        sViewsWithIds.put(R.id.userPhoto, 5);
        sViewsWithIds.put(R.id.countryFlag, 6);
        sViewsWithIds.put(R.id.settingName, 7);
        sViewsWithIds.put(R.id.emailTextHeader, 8);
        sViewsWithIds.put(R.id.tvsPaymentMethod, 9);
        sViewsWithIds.put(R.id.llPaymentMethod, 10);
        sViewsWithIds.put(R.id.paymentTextHeader, 11);
    }

    // views
    @NonNull
    private final TextView firstValue;
    @NonNull
    private final TextView secondValue;
    @NonNull
    private final TextView thirdValue;
    /**
     * Value 1 means a new model and value 2 a full invalidation; executeBindings acts on mask 3.
     */
    private long dirtyFlags = -1L;

    public ContentSettingsListBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root,
                ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ContentSettingsListBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The view with id settingName (slot 7) is a LinearLayout, stored as contentLayout. The
        // public TextView field settingName is slot 1, which has no id entry. paymentMethodLayout
        // is slot 10 and paymentMethodText is slot 9.
        super(bindingComponent, root, 0
                , (ImageView) bindings[6], (TextView) bindings[8], (LinearLayout) bindings[10],
                (TextView) bindings[11], (ScrollView) bindings[0], (LinearLayout)
                        bindings[7], (TextView) bindings[1], (TextView) bindings[9],
                (ImageView) bindings[5]
        );
        // Slots 2 to 4 receive userName, email and maskedNumber in executeBindings.
        this.firstValue = (TextView) bindings[2];
        this.firstValue.setTag(null);
        this.secondValue = (TextView) bindings[3];
        this.secondValue.setTag(null);
        this.thirdValue = (TextView) bindings[4];
        this.thirdValue.setTag(null);
        // The scroll view is the root at slot 0, so its tag is cleared here together with
        // settingName's.
        scrollView.setTag(null);
        settingName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits. Since 2 & 3 is non-zero, the next pass rewrites all four
            // text views.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so changes inside CardProfile never schedule a rebind on
        // their own.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 3 is accepted and passed to setViewModel.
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
            // OR keeps a pending invalidation: flags of 2 become 3.
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The local copy shadows the field. The field is reset to 0 under the lock, so an
            // update made during the writes below requests a new pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CardProfile viewModel = this.viewModel;
        String viewModelFormattedNumber = null;
        String viewModelEmail = null;
        String viewModelMaskedNumber = null;
        String viewModelUserName = null;

        if ((dirtyFlags & 3) != 0) {
            // With a null model all four strings stay null, and every text view is set from null.
            if (viewModel != null) {
                viewModelFormattedNumber = viewModel.getFormattedNumber();
                viewModelEmail = viewModel.getEmail();
                viewModelMaskedNumber = viewModel.getMaskedNumber();
                viewModelUserName = viewModel.getUserName();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.firstValue, viewModelUserName);
            TextViewBindingAdapter.setText(this.secondValue, viewModelEmail);
            TextViewBindingAdapter.setText(this.thirdValue, viewModelMaskedNumber);

            // settingName receives the formatted number, not the masked number shown in
            // thirdValue.
            TextViewBindingAdapter.setText(this.settingName, viewModelFormattedNumber);
        }
    }
}
