/*
 * Abstract data-binding base for the contact add/edit form. Its fields expose the name, phone and
 * landline inputs, the in-Cuba and out-of-Cuba phone sections, the image picker controls, and the
 * save, block, unblock, delete and import buttons. A Contact view model supplies text to three of
 * these inputs. setViewModel is abstract here. The concrete subclass stores the Contact, sets a
 * dirty bit and schedules a rebind that copies the contact's name, phone and landline into their
 * fields.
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

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.model.Contact;

import com.welnelin.cubamessengerapp.R;

public abstract class ContactFormBinding extends ViewDataBinding {
  public final Button buttonAddFromPhone;

  public final Button buttonBlockContact;

  public final Button buttonDeleteContact;

  public final Button buttonSaveContact;

  /**
   * Filled from the view with id buttonUnBlockContact, whose casing differs from this field name.
   */
  public final Button buttonUnblockContact;

  public final EditText editContactName;

  /**
   * Not fed by the view model. Only editContactName, editContactPhone and editContactLandline
   * receive text from the Contact.
   */
  public final EditText editInCubaContactPhone;

  public final EditText editContactPhone;

  public final EditText editContactLandline;

  public final LinearLayout layoutContactAdd;

  public final RelativeLayout layoutContactInfo;

  public final LinearLayout layoutInCubaContactPhone;

  public final LinearLayout layoutOutCubaContactLandline;

  public final LinearLayout layoutOutCubaContactPhone;

  public final LinearLayout layoutOutCubaPhones;

  public final LinearLayout layoutSelectContactImage;

  /**
   * Typed as plain View, so any widget can serve as the divider without changing this field.
   */
  public final View listDivider;

  public final Spinner spinnerCountryCode;

  /**
   * Declared as a Button, like textSelectContactImage, even though both names start with text.
   */
  public final Button textContactImageDelete;

  public final TextView textContactImageSeparator;

  public final TextView textContactInitialAdd;

  public final TextView textOutCubaLandline;

  public final Button textSelectContactImage;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  /**
   * Filled from slot 26, the last slot of the concrete binding.
   */
  public final TextView countryHint;

  /**
   * The current Contact, read once per rebind by the subclass. A null contact leaves the three
   * bound fields empty.
   */
  protected Contact mViewModel;

  /**
   * Takes the 26 views in field order. Many share a type such as Button, LinearLayout or EditText,
   * so passing two of them in the wrong order still compiles but binds the wrong view.
   */
  protected ContactFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonAddFromPhone, Button buttonBlockContact, Button buttonDeleteContact,
      Button buttonSaveContact, Button buttonUnblockContact, EditText editContactName,
      EditText editInCubaContactPhone, EditText editContactPhone, EditText editContactLandline,
      LinearLayout layoutContactAdd, RelativeLayout layoutContactInfo,
      LinearLayout layoutInCubaContactPhone, LinearLayout layoutOutCubaContactLandline,
      LinearLayout layoutOutCubaContactPhone, LinearLayout layoutOutCubaPhones,
      LinearLayout layoutSelectContactImage, View listDivider, Spinner spinnerCountryCode,
      Button textContactImageDelete, TextView textContactImageSeparator,
      TextView textContactInitialAdd, TextView textOutCubaLandline, Button textSelectContactImage,
      Toolbar toolbar, TextView toolbarTitle, TextView countryHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAddFromPhone = buttonAddFromPhone;
    this.buttonBlockContact = buttonBlockContact;
    this.buttonDeleteContact = buttonDeleteContact;
    this.buttonSaveContact = buttonSaveContact;
    this.buttonUnblockContact = buttonUnblockContact;
    this.editContactName = editContactName;
    this.editInCubaContactPhone = editInCubaContactPhone;
    this.editContactPhone = editContactPhone;
    this.editContactLandline = editContactLandline;
    this.layoutContactAdd = layoutContactAdd;
    this.layoutContactInfo = layoutContactInfo;
    this.layoutInCubaContactPhone = layoutInCubaContactPhone;
    this.layoutOutCubaContactLandline = layoutOutCubaContactLandline;
    this.layoutOutCubaContactPhone = layoutOutCubaContactPhone;
    this.layoutOutCubaPhones = layoutOutCubaPhones;
    this.layoutSelectContactImage = layoutSelectContactImage;
    this.listDivider = listDivider;
    this.spinnerCountryCode = spinnerCountryCode;
    this.textContactImageDelete = textContactImageDelete;
    this.textContactImageSeparator = textContactImageSeparator;
    this.textContactInitialAdd = textContactInitialAdd;
    this.textOutCubaLandline = textOutCubaLandline;
    this.textSelectContactImage = textSelectContactImage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.countryHint = countryHint;
  }

  public static ContactFormBinding inflate(LayoutInflater inflater) {
    // Uses the default component, which may be null when none has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ContactFormBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching. The runtime returns the concrete class
    // registered for activity_contact_form.
    return ViewDataBinding.<ContactFormBinding>inflateInternal(inflater, R.layout.activity_contact_form, null, false, component);
  }

  /**
   * The subclass sets dirty bit 0x1, notifies property id 2 and requests a rebind, so the three
   * text fields update on the next frame rather than during this call.
   */
  public abstract void setViewModel(Contact viewModel);
}
