/*
 * Declares the data-binding view holder for the activity_change_name layout. Its public final
 * fields hold the contact layout, toolbar, title, name input and check box, and a subclass
 * constructor hands each of them in. The static inflate methods build the whole binding from the
 * layout resource through ViewDataBinding.inflateInternal. Callers then supply a CardProfile
 * through setViewModel, which subclasses implement to push its values into the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

@SuppressWarnings("PMD")
public abstract class AbstractActivityChangeNameBinding extends ViewDataBinding {

    protected AbstractActivityChangeNameBinding(Object component, View root, int localFieldCount
            , RelativeLayout contactInfoLayout, Toolbar toolbar, TextView toolbarTitle, EditText nameInput,
            CheckBox checkBox) {
        super(component, root, localFieldCount);
        this.contactInfoLayout = contactInfoLayout;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.nameInput = nameInput;
        this.checkBox = checkBox;
    }

    @NonNull
    public final RelativeLayout contactInfoLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView toolbarTitle;
    @NonNull
    public final EditText nameInput;
    @NonNull
    public final CheckBox checkBox;
    protected CardProfile viewModel;

    /**
     * Same as the two-argument form, using the process-wide default component from
     * DataBindingUtil.
     */
    public static AbstractActivityChangeNameBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AbstractActivityChangeNameBinding inflate(@NonNull LayoutInflater inflater,
            Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must place getRoot()
        // itself. The cast relies on the library creating a subclass of this class for the layout.
        return (AbstractActivityChangeNameBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_change_name, null, false, bindingComponent);
    }

    public abstract void setViewModel(CardProfile viewModel);
}
