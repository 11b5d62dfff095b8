/*
 * Declares the data-binding holder for the content_settings_list layout. It exposes the flag and
 * photo images, the headers, the payment-method views, the scroll root and the setting views as
 * public final fields. It has no inflate: bind attaches to views that already exist. Subclasses
 * show CardProfile values through setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

@SuppressWarnings("PMD")
public abstract class AbstractContentSettingsListBinding extends ViewDataBinding {

    /**
     * Several views are stored under names unlike their parameters: llPaymentMethod becomes
     * paymentMethodLayout, settingNameLayout becomes contentLayout, settingValue becomes
     * settingName, and tvsPaymentMethod becomes paymentMethodText.
     */
    protected AbstractContentSettingsListBinding(Object component, View root, int localFieldCount
            , ImageView countryFlag, TextView emailHeader, LinearLayout llPaymentMethod,
            TextView paymentHeader, ScrollView scrollView, LinearLayout settingNameLayout,
            TextView settingValue, TextView tvsPaymentMethod, ImageView userPhoto) {
        super(component, root, localFieldCount);
        this.countryFlag = countryFlag;
        this.emailHeader = emailHeader;
        this.paymentMethodLayout = llPaymentMethod;
        this.paymentHeader = paymentHeader;
        this.scrollView = scrollView;
        this.contentLayout = settingNameLayout;
        this.settingName = settingValue;
        this.paymentMethodText = tvsPaymentMethod;
        this.userPhoto = userPhoto;
    }

    @NonNull
    public final ImageView countryFlag;
    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView emailHeader;
    @NonNull
    public final TextView paymentHeader;
    public final LinearLayout paymentMethodLayout;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TextView settingName;
    @NonNull
    public final TextView paymentMethodText;
    @NonNull
    public final ImageView userPhoto;
    protected CardProfile viewModel;

    public static AbstractContentSettingsListBinding bind(View root) {
        return bind(root, DataBindingUtil.getDefaultComponent());
    }

    @SuppressWarnings("unchecked")
    public static AbstractContentSettingsListBinding bind(View root,
            Object bindingComponent) {
        // The library finds the binding class for content_settings_list and builds it over root.
        // The cast relies on that class extending this one.
        return (AbstractContentSettingsListBinding) ViewDataBinding.bind(bindingComponent, root,
                R.layout.content_settings_list);
    }

    public abstract void setViewModel(CardProfile viewModel);
}
