/*
 * Abstract data-binding base for the internet-account confirmation screen. It holds the email
 * field, the save button, the contact-info container, the toolbar and its title. No view-model
 * variable is declared. The inflate methods let the runtime create the concrete subclass for
 * activity_confirm_internet_account.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnelin.cubamessengerapp.R;

public abstract class ConfirmInternetAccountBinding extends ViewDataBinding {
  /**
   * Field names differ from the layout ids. saveButton and emailEdit come from buttonSave and
   * editEmail, and contactInfoLayout comes from layoutContactInfo.
   */
  public final Button saveButton;

  public final EditText emailEdit;

  public final RelativeLayout contactInfoLayout;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  protected ConfirmInternetAccountBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button saveButton, EditText emailEdit,
      RelativeLayout contactInfoLayout, Toolbar toolbar, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.saveButton = saveButton;
    this.emailEdit = emailEdit;
    this.contactInfoLayout = contactInfoLayout;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  public static ConfirmInternetAccountBinding inflate(LayoutInflater inflater) {
    // Uses the default component, which may be null when none has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ConfirmInternetAccountBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching, leaving the caller to place the root.
    return ViewDataBinding.<ConfirmInternetAccountBinding>inflateInternal(inflater, R.layout.activity_confirm_internet_account, null, false, component);
  }
}
