/*
 * A clickable span that opens a dialog titled with the span's text, using the
 * dialog_phone_options_nauta layout. The only action is recharge, which is passed the text before
 * the first '@' with the flag set to true. Any exception while building the dialog is logged.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.welnelin.cubamessengerapp.R;

import app.media.AppLogger;

class PhoneOptionsSpan extends ClickableSpan {

    final ChatActivity chat;
    final String phone;

    PhoneOptionsSpan(final ChatActivity chat, final String phone) {
        this.chat = chat;
        this.phone = phone;
    }

    @Override
    public void onClick(View widget) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(chat);
            builder.setTitle(phone);
            builder.setPositiveButton(R.string.Cancel, (dialog, which) -> {
            });
            final View dialogView = chat.getLayoutInflater().inflate(R.layout.dialog_phone_options_nauta, null);
            builder.setView(dialogView);

            final AlertDialog dialog = builder.create();
            // The dialog is shown first so that its custom view is attached and findViewById can
            // reach the recharge row.
            dialog.show();

            final LinearLayout reloadPhoneButton = dialog.findViewById(R.id.optionRecharge);
            reloadPhoneButton.setOnClickListener(v -> {
                dialog.dismiss();
                chat.openRecharge(phone.replaceAll("@.*", ""), true);
            });

        } catch (Exception ex) {
            AppLogger.logException(ChatActivity.TAG, ex);
        }
    }
}
