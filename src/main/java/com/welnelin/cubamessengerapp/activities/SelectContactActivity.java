/*
 * Lists the signed-in account's contacts and returns the one the user taps to the activity that
 * started this one. The "action" extra picks the action bar title and which contacts appear. It
 * also decides what a tap returns. onCreate inflates the layout and opens the contact store for
 * the user's account, or finishes at once when there is no user. It then calls onSessionReset,
 * which builds one inflated row per contact and appends it to the table. CALL rows go through
 * onContactClicked, which can ask whether to use the cell or the landline; CHAT and RECHARGE rows
 * return only the contact id.
 */
package com.welnelin.cubamessengerapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;

import com.welnelin.cubamessengerapp.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.contacts.ContactDao;
import app.databinding.ContentSelectContactItemBinding;
import app.databinding.SelectContactBinding;
import app.model.Contact;
import app.model.ContactHelper;
import app.media.ChatMessageBinder;

import java.util.List;

/**
 * Lists the user's contacts so one can be picked. The result always carries "contactId", and
 * picks made for CALL also carry "phone".
 */
public class SelectContactActivity extends BaseActivity {
    /**
     * Passed in the "action" extra; besides the title it decides whether contacts without a phone
     * are listed and what a tap returns.
     */
    public enum ContactAction {
        CHAT,
        CALL,
        RECHARGE
    }

    private static final String TAG = "CMAPP_" + SelectContactActivity.class.getSimpleName();
    LayoutInflater inflater;
    ContactDao contactLoader;
    /**
     * Read in initViews and switched on in onSessionReset, so it must be set first; switching on a
     * null enum throws.
     */
    ContactAction action;
    private SelectContactBinding binding;
    /**
     * Formats each listed number for display; parse failures fall back to the raw text.
     */
    protected PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    @Override
    void initViews() {
        super.initViews();
        action = (ContactAction) getIntent().getSerializableExtra("action");
    }

    @Override
    void onSessionReset() {
        super.onSessionReset();
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null)
            switch (action) {
                case CHAT:
                    supportActionBar.setTitle(R.string.NewChat);
                    break;
                case CALL:
                    supportActionBar.setTitle(R.string.NewCall);
                    break;
                case RECHARGE:
                    supportActionBar.setTitle(R.string.NewRecharge);
                    break;
            }


        // Rows are appended to tableContactList, one per contact that passes the filter, in the
        // order the store returns them.
        for (Contact contact : (List<Contact>) contactLoader.getAllContacts()) {
            // Contacts flagged hasNoPhone are dropped for CHAT and RECHARGE but still listed for
            // CALL.
            if (action != ContactAction.CALL && contact.hasNoPhone)
                continue;
            // Runs before the avatar is bound so the bound avatar has a color to use.
            ContactHelper.ensureAvatarColor(contactLoader, contact);
            ContactRowHolder holder = new ContactRowHolder(binding.content.tableContactList);
            ChatMessageBinder.bindContactAvatar(holder.binding.contactInitial, getApplicationContext(), contact, user.accountId);
            holder.binding.contactName.setText(contact.name);
            // This display string is also the value a CALL tap returns as "phone" when the contact
            // has no distinct landline.
            String phone = contact.getDisplayName();
            try {
                // With a null default region, libphonenumber only parses numbers written with a
                // leading '+'; any other text throws and is shown as-is in the catch below.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, null);
                holder.binding.contactPhone.setText(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            } catch (Exception ignored) {
                holder.binding.contactPhone.setText(phone);
            }
            // CALL defers to onContactClicked, which may show a cell/landline menu; CHAT and
            // RECHARGE finish right away with only "contactId".
            switch (action) {
                case CALL:
                    holder.binding.row.setOnClickListener(view -> onContactClicked(view, contact, phone));
                    break;
                case CHAT: {
                    holder.binding.row.setOnClickListener(view -> {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("contactId", contact.id);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    });
                }
                break;
                case RECHARGE: {
                    holder.binding.row.setOnClickListener(view -> {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("contactId", contact.id);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    });
                }
                break;
            }
            // The holder inflates with attachToRoot false, so the row only becomes visible once it
            // is added here.
            binding.content.tableContactList.addView(holder.binding.getRoot());
        }
    }

    /**
     * Wraps one inflated contact row; it uses the activity's inflater field, which onCreate sets
     * before onSessionReset builds rows.
     */
    class ContactRowHolder {
        ContentSelectContactItemBinding binding;

        ContactRowHolder(ViewGroup linearLayout) {
            binding = ContentSelectContactItemBinding.inflate(inflater, linearLayout, false);
        }
    }

    /**
     * Sets RESULT_OK with the contact id and the chosen number, then closes the screen.
     */
    public void finishWithContact(Contact contact, String phone) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("contactId", contact.id);
        returnIntent.putExtra("phone", phone);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * When the contact has a distinct landline, a two-item menu lets the user choose between cell
     * and landline. Otherwise the shown phone is returned directly. Dismissing the menu without a
     * choice leaves this screen open.
     */
    public void onContactClicked(View view, Contact contact, String phone) {
        if (contact.hasDistinctLandline()) {
            PopupMenu popup = new PopupMenu(this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_select_cell_landline, popup.getMenu());

            // Titles are set by position, so the menu resource must list the cell item first and
            // the landline item second.
            popup.getMenu().getItem(0).setTitle(getResources().getString(R.string.SelectCell) + ": " + contact.phone);
            popup.getMenu().getItem(1).setTitle(getResources().getString(R.string.SelectLandline) + ": " + contact.landline);

            popup.setOnMenuItemClickListener(item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.itemSelectCell) {
                    finishWithContact(contact, contact.phone);
                } else if (itemId == R.id.itemSelectLandline) {
                    finishWithContact(contact, contact.landline);
                }
                return true;
            });
            popup.show();
        } else {
            finishWithContact(contact, phone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelectContactBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Must be set before onSessionReset, since ContactRowHolder inflates rows with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without a signed-in user there is no account to load contacts for, so the screen closes
        // before any rows are built.
        if (user != null) {
            contactLoader = new ContactDao(getApplicationContext(), user.accountId);
        } else {
            finish();
            return;
        }
        onSessionReset();
    }
}
