/*
 * Binds the out-of-Cuba contact form's views to ContactFormOutCubaActivity on top of what
 * ContactFormActivity_ViewBinding binds, and wires the block and unblock buttons to the activity's
 * handlers. The constructor lets the parent binding run first, then assigns two text fields and
 * two buttons on the target. unbind works in the opposite order: it clears this class's fields and
 * listeners and then hands over to the parent's unbind.
 */
package com.welnelin.cubamessengerapp.activities;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnelin.cubamessengerapp.R;

public class ContactFormOutCubaActivity_ViewBinding extends ContactFormActivity_ViewBinding {
    /**
     * Kept so unbind can reach the activity; the first unbind sets it to null, and that is how a
     * second call is detected.
     */
    private ContactFormOutCubaActivity target;

    private View viewButtonBlockContact;
    private View viewButtonUnBlockContact;

    @UiThread
    public ContactFormOutCubaActivity_ViewBinding(final ContactFormOutCubaActivity target, View source) {
        super(target, source);

        this.target = target;

        // The editContactPhone field is filled from the editOutCubaContactPhone id; a missing or
        // wrongly typed view makes Butter Knife throw an IllegalStateException naming the field.
        target.editContactPhone = Utils.findRequiredViewAsType(source, R.id.editOutCubaContactPhone, "field 'editContactPhone'", EditText.class);
        target.editOutCubaContactLandline = Utils.findRequiredViewAsType(source, R.id.editOutCubaContactLandline, "field 'editOutCubaContactLandline'", EditText.class);
        View view;
        // One lookup serves both the field and the click listener, and the view is also stored so
        // unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.buttonBlockContact, "field 'buttonBlockContact' and method 'blockContact'");
        target.buttonBlockContact = Utils.castView(view, R.id.buttonBlockContact, "field 'buttonBlockContact'", Button.class);
        viewButtonBlockContact = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.blockContact();
            }
        });
        view = Utils.findRequiredView(source, R.id.buttonUnBlockContact, "field 'buttonUnBlockContact' and method 'unblockContact'");
        target.buttonUnBlockContact = Utils.castView(view, R.id.buttonUnBlockContact, "field 'buttonUnBlockContact'", Button.class);
        viewButtonUnBlockContact = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.unblockContact(v);
            }
        });
    }

    @Override
    public void unbind() {
        ContactFormOutCubaActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editContactPhone = null;
        target.editOutCubaContactLandline = null;
        target.buttonBlockContact = null;
        target.buttonUnBlockContact = null;

        viewButtonBlockContact.setOnClickListener(null);
        viewButtonBlockContact = null;
        viewButtonUnBlockContact.setOnClickListener(null);
        viewButtonUnBlockContact = null;

        super.unbind();
    }
}
