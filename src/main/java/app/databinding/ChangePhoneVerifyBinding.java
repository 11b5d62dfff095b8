/*
 * Gives typed access to the views of the phone-change verification layout and creates bindings for
 * it. The final fields hold the views that the subclass has already resolved. The static inflate
 * methods have the data-binding runtime inflate activity_change_phone_verify and return the
 * concrete binding, typed as this base. A CardProfile view model can be stored on the binding, but
 * no view here takes its text from it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.CardProfile;

import com.welnelin.cubamessengerapp.R;

public abstract class ChangePhoneVerifyBinding extends ViewDataBinding {
  public final Button buttonLogin;

  public final Button buttonLogin2;

  public final ImageView countryFlag;

  public final RelativeLayout layoutContactInfo;

  public final LinearLayout llPhoneNumber;

  public final LinearLayout phoneNumberLayout;

  public final EditText smsCode;

  public final TextView textLogin;

  public final TextView textWelcome;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final TextView tvPhoneNumber;

  public final TextView tvTextSent;

  /**
   * Assigned by the subclass's setViewModel, which stores the profile without setting a dirty bit
   * or requesting a rebind.
   */
  protected CardProfile mViewModel;

  /**
   * Receives every view already cast by the subclass. _localFieldCount is the number of observable
   * fields the runtime watches, and the subclass passes 0.
   */
  protected ChangePhoneVerifyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonLogin, Button buttonLogin2, ImageView countryFlag, RelativeLayout layoutContactInfo,
      LinearLayout llPhoneNumber, LinearLayout phoneNumberLayout, EditText smsCode,
      TextView textLogin, TextView textWelcome, Toolbar toolbar, TextView toolbarTitle,
      TextView tvPhoneNumber, TextView tvTextSent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonLogin = buttonLogin;
    this.buttonLogin2 = buttonLogin2;
    this.countryFlag = countryFlag;
    this.layoutContactInfo = layoutContactInfo;
    this.llPhoneNumber = llPhoneNumber;
    this.phoneNumberLayout = phoneNumberLayout;
    this.smsCode = smsCode;
    this.textLogin = textLogin;
    this.textWelcome = textWelcome;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvTextSent = tvTextSent;
  }

  public static ChangePhoneVerifyBinding inflate(LayoutInflater inflater) {
    // DataBindingUtil.getDefaultComponent returns null when no default component has been set.
    // That null is passed on as the component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ChangePhoneVerifyBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching. The runtime picks the concrete class
    // registered for this layout.
    return ViewDataBinding.<ChangePhoneVerifyBinding>inflateInternal(inflater, R.layout.activity_change_phone_verify, null, false, component);
  }
}
