/*
 * A clickable span over a phone number in the chat text that opens a dialog of actions for that
 * number. Numbers that match the mobile patterns get call, recharge and message options. Any other
 * number gets the landline layout with only a call option. Both branches strip
 * DEFAULT_COUNTRY_CODE and a leading 53 from the number, then prefix it again with
 * DEFAULT_COUNTRY_CODE. That normalized form is used for the dialog title and for repository
 * lookups.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.welnelin.cubamessengerapp.R;

import app.media.AppLogger;
import app.model.Contact;
import config.AppConfig;

class PhoneNumberSpan extends ClickableSpan {

    final ChatActivity chat;
    final String phone;

    PhoneNumberSpan(final ChatActivity chat, final String phone) {
        this.chat = chat;
        this.phone = phone;
    }

    @Override
    public void onClick(View widget) {
        // The mobile patterns are: 8 digits starting with 5 (e.g. 55512345), 11 characters
        // starting with +535, or 10 digits starting with 535.
        if ((phone.startsWith("5") && phone.length() == 8) ||
                (phone.startsWith("+535") && phone.length() == 11) ||
                (phone.startsWith("535") && phone.length() == 10)) {
            try {
                String phoneNumber = phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, "");
                // The length check keeps an 8-digit number such as 53123456 from losing its own
                // leading 53. A 10-digit 5355512345 that still starts with 53 after the country
                // code is removed becomes 55512345.
                if (phoneNumber.startsWith("53") && phoneNumber.length() == 10) {
                    phoneNumber = phoneNumber.substring(2);
                }
                final String phoneContact = AppConfig.DEFAULT_COUNTRY_CODE + phoneNumber;

                final AlertDialog.Builder builder = new AlertDialog.Builder(chat);
                builder.setTitle(AppConfig.DEFAULT_COUNTRY_CODE + "-" + phoneNumber);

                // The Cancel button has an empty listener, so it only closes the dialog.
                builder.setPositiveButton(R.string.Cancel, (dialog, which) -> {
                });
                final View dialogView = chat.getLayoutInflater().inflate(R.layout.dialog_phone_options, null);
                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                // The dialog is shown first so that its custom view is attached and findViewById
                // can reach the option rows.
                dialog.show();

                final LinearLayout callButton = dialog.findViewById(R.id.optionCall);
                callButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    final Contact refContact = chat.contactRepository.findByPhone(phoneContact);
                    // callContact is given the span's original text, not the normalized number;
                    // the normalized number is used only for the lookup.
                    chat.callContact(refContact, phone);
                });

                final LinearLayout reloadPhoneButton = dialog.findViewById(R.id.optionRecharge);
                reloadPhoneButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    chat.openRecharge(phoneContact, false);
                });

                final LinearLayout messageButton = dialog.findViewById(R.id.optionMessage);
                messageButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    final Contact chatContact = chat.contactRepository.findByPhone(phoneContact);
                    // An id of 0L marks a contact that is not stored yet. It is saved with the
                    // normalized phone before the chat is opened, so the new ChatActivity gets a
                    // stored contact.
                    if (chatContact.id == 0L) {
                        chatContact.phone = phoneContact;
                        chat.contactRepository.insertContact(chatContact);
                    }

                    // Opens a new chat for that contact with request code 1000. This activity
                    // keeps its own contact.
                    Intent intent = new Intent(chat, ChatActivity.class);
                    intent.putExtra("contact", chatContact);
                    chat.startActivityForResult(intent, 1000);
                });

            } catch (Exception ex) {
                AppLogger.logException(ChatActivity.TAG, ex);
            }
        } else {
            try {
                String phoneNumber = phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, "");
                // Unlike the mobile branch, a leading 53 is removed here whatever the length.
                if (phoneNumber.startsWith("53")) {
                    phoneNumber = phoneNumber.substring(2);
                }
                final String phoneContact = AppConfig.DEFAULT_COUNTRY_CODE + phoneNumber;

                final AlertDialog.Builder builder = new AlertDialog.Builder(chat);
                builder.setTitle(AppConfig.DEFAULT_COUNTRY_CODE + "-" + phoneNumber);

                builder.setPositiveButton(R.string.Cancel, (dialog, which) -> {
                });
                final View dialogView = chat.getLayoutInflater().inflate(R.layout.dialog_phone_options_landline, null);
                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                dialog.show();

                final LinearLayout callButton = dialog.findViewById(R.id.optionCall);
                callButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    // Landlines are looked up by mobile or landline number.
                    final Contact refContact = chat.contactRepository.findByPhoneOrLandline(phoneContact);
                    chat.callContact(refContact, phone);
                });

            } catch (Exception ex) {
                AppLogger.logException(ChatActivity.TAG, ex);
            }
        }
    }
}
