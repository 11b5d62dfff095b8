/*
 * Declares the data-binding holder for the activity_change_phone layout. Its login button, country
 * code views, phone input, welcome and login texts and toolbar are public final fields, each set
 * once by a subclass constructor. The inflate methods create the binding from the layout resource
 * through ViewDataBinding.inflateInternal. A CardProfile slot is kept for subclasses, but this
 * class declares no setter for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

public abstract class AbstractActivityChangePhoneBinding extends ViewDataBinding {

    /**
     * Parameter names follow the layout ids while the fields use other names; for example
     * buttonLogin becomes loginButton and spinnerCountryCode becomes countryCodeSpinner. Callers
     * must pass arguments in this parameter order, not in field order.
     */
    protected AbstractActivityChangePhoneBinding(Object component, View root, int localFieldCount
            , Button buttonLogin, TextView countryCode, RelativeLayout contactInfoLayout, EditText phoneNumber
            , LinearLayout phoneNumberLayout, Spinner spinnerCountryCode, TextView textLogin, TextView textLogin2
            , TextView textWelcome, Toolbar toolbar, TextView toolbarTitle) {
        super(component, root, localFieldCount);
        this.loginButton = buttonLogin;
        this.countryCode = countryCode;
        this.contactInfoLayout = contactInfoLayout;
        this.phoneNumber = phoneNumber;
        this.phoneNumberLayout = phoneNumberLayout;
        this.countryCodeSpinner = spinnerCountryCode;
        this.loginText = textLogin;
        this.loginText2 = textLogin2;
        this.welcomeText = textWelcome;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
    }

    @NonNull
    public final Button loginButton;
    @NonNull
    public final TextView countryCode;
    @NonNull
    public final RelativeLayout contactInfoLayout;
    @NonNull
    public final EditText phoneNumber;
    @NonNull
    public final LinearLayout phoneNumberLayout;
    @NonNull
    public final Spinner countryCodeSpinner;
    @NonNull
    public final TextView loginText;
    @NonNull
    public final TextView loginText2;
    @NonNull
    public final TextView welcomeText;
    @NonNull
    public final Toolbar toolbar;
    /**
     * Written by the subclass's setViewModel; nothing in this class reads it.
     */
    protected CardProfile viewModel;
    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public static AbstractActivityChangePhoneBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component kept by DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static AbstractActivityChangePhoneBinding inflate(@NonNull LayoutInflater inflater,
            Object bindingComponent) {
        // No parent is given and the view is not attached, so the caller must add getRoot() to its
        // hierarchy or set it as content.
        return (AbstractActivityChangePhoneBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_change_phone, null, false, bindingComponent);
    }
}
