/*
 * Binds the shared contact form's views to the target activity's fields and routes clicks on five
 * of them to its handlers: image selection, image deletion, import from the phone and save. Views
 * that are both a field and a click target are found once, cast into the field, and kept in a
 * private reference so that unbind can detach the listener. unbind clears every field, detaches
 * every listener and then releases the parent bindings. A second call throws.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ContactFormActivity_ViewBinding extends CMActivity_ViewBinding {
  /**
   * This typed reference is separate from the parent binding's own target and also acts as this
   * level's "already unbound" flag.
   */
  private ContactFormActivity target;

  private View textContactInitialAddView;

  private View textContactImageDeleteView;

  private View buttonSaveContactView;

  private View textSelectContactImageView;

  private View buttonAddFromPhoneView;

  @UiThread
  public ContactFormActivity_ViewBinding(final ContactFormActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView plus castView both find the view and check its type, so a missing view or
    // one of the wrong type fails here while binding.
    view = Utils.findRequiredView(source, R.id.textContactInitialAdd, "field 'textContactInitialAdd' and method 'selectContactImage'");
    target.textContactInitialAdd = Utils.castView(view, R.id.textContactInitialAdd, "field 'textContactInitialAdd'", TextView.class);
    textContactInitialAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The avatar and the select button share selectContactImage, which tells them apart by
        // view id.
        target.selectContactImage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textSelectContactImage, "field 'textSelectContactImage' and method 'selectContactImage'");
    target.textSelectContactImage = Utils.castView(view, R.id.textSelectContactImage, "field 'textSelectContactImage'", Button.class);
    textSelectContactImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectContactImage(p0);
      }
    });
    // Views with no click handler are found and type-checked in one call and are not kept in this
    // binding.
    target.textContactImageSeparator = Utils.findRequiredViewAsType(source, R.id.textContactImageSeparator, "field 'textContactImageSeparator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textContactImageDelete, "field 'textContactImageDelete' and method 'deleteContactImage'");
    target.textContactImageDelete = Utils.castView(view, R.id.textContactImageDelete, "field 'textContactImageDelete'", Button.class);
    textContactImageDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteContactImage(p0);
      }
    });
    target.editContactName = Utils.findRequiredViewAsType(source, R.id.editContactName, "field 'editContactName'", EditText.class);
    target.layoutInCubaContactPhone = Utils.findRequiredViewAsType(source, R.id.layoutInCubaContactPhone, "field 'layoutInCubaContactPhone'", LinearLayout.class);
    target.layoutInCubaContactPhoneNauta = Utils.findRequiredViewAsType(source, R.id.layoutInCubaContactPhoneNauta, "field 'layoutInCubaContactPhoneNauta'", LinearLayout.class);
    target.editInCubaNauta = Utils.findRequiredViewAsType(source, R.id.editInCubaNauta, "field 'editInCubaNauta'", EditText.class);
    target.layoutOutCubaPhones = Utils.findRequiredViewAsType(source, R.id.layoutOutCubaPhones, "field 'layoutOutCubaPhones'", LinearLayout.class);
    // listDivider is bound as a plain View with no cast, since only its visibility is changed.
    target.listDivider = Utils.findRequiredView(source, R.id.listDivider, "field 'listDivider'");
    target.buttonDeleteContact = Utils.findRequiredViewAsType(source, R.id.buttonDeleteContact, "field 'buttonDeleteContact'", Button.class);
    view = Utils.findRequiredView(source, R.id.buttonAddFromPhone, "field 'buttonAddFromPhone' and method 'addContactFromPhone'");
    target.buttonAddFromPhone = Utils.castView(view, R.id.buttonAddFromPhone, "field 'buttonAddFromPhone'", Button.class);
    buttonAddFromPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addContactFromPhone(p0);
      }
    });
    // The save button has no field on the target, so only its listener reference is kept, for
    // unbind.
    view = Utils.findRequiredView(source, R.id.buttonSaveContact, "method 'saveContact'");
    buttonSaveContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveContact(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled so the flag is set early while
    // the fields can still be cleared.
    ContactFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's view fields stops the activity from holding views after unbinding.
    target.textContactInitialAdd = null;
    target.textSelectContactImage = null;
    target.textContactImageSeparator = null;
    target.textContactImageDelete = null;
    target.editContactName = null;
    target.layoutInCubaContactPhone = null;
    target.layoutInCubaContactPhoneNauta = null;
    target.editInCubaNauta = null;
    target.layoutOutCubaPhones = null;
    target.listDivider = null;
    target.buttonDeleteContact = null;
    target.buttonAddFromPhone = null;

    // Detaches each click listener so that the views no longer reach the activity through it.
    textContactInitialAddView.setOnClickListener(null);
    textContactInitialAddView = null;
    textSelectContactImageView.setOnClickListener(null);
    textSelectContactImageView = null;
    textContactImageDeleteView.setOnClickListener(null);
    textContactImageDeleteView = null;
    buttonAddFromPhoneView.setOnClickListener(null);
    buttonAddFromPhoneView = null;
    buttonSaveContactView.setOnClickListener(null);
    buttonSaveContactView = null;

    // The parent's bindings are released last, after this level's.
    super.unbind();
  }
}
