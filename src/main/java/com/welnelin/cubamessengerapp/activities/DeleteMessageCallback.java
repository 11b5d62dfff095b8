/*
 * Handles the server reply to a delete-message request sent from ChatActivity. It hides the
 * progress indicator, reads the local message id from the reply extras and loads that message. On
 * success the message row, its media file and its view are removed. On failure the user can delete
 * the message only on this device, or close the dialog and keep it. A reply with null extras only
 * hides the indicator.
 */
package com.welnelin.cubamessengerapp.activities;

import android.app.AlertDialog;

import com.welnelin.cubamessengerapp.R;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.JsonCallback;
import app.model.Message;
import config.AppConfig;

class DeleteMessageCallback implements JsonCallback {

    final ChatActivity chat;

    DeleteMessageCallback(final ChatActivity chat) {
        this.chat = chat;
    }

    @Override
    public void onResponse(ApiResponse response) {
        chat.appHelper.dismissSafely();
        if (response.extras != null) {
            // The request sends the server id as "id" and the local row id as LOCAL_ID_KEY; the
            // row is looked up by the local one.
            final String messageIdValue = (String) response.extras.get(AppConfig.LOCAL_ID_KEY);
            if (messageIdValue != null) {
                // A non-numeric id throws NumberFormatException out of this callback.
                final long messageId = Long.parseLong(messageIdValue);
                final Message message = chat.messageRepository.getMessageById(messageId);
                if (!response.success) {
                    // Any exception raised while building or showing the dialog is logged instead
                    // of being thrown.
                    try {
                        new AlertDialog.Builder(chat)
                                .setTitle(R.string.Error)
                                .setMessage(R.string.RemoveMessageError)
                                .setIcon(R.drawable.ic_dialog_alert_cm)
                                .setNegativeButton(R.string.RemoveMessageLater, null)
                                .setPositiveButton(R.string.RemoveMessageLocal, (dialog, which) -> {
                                    // Deleting locally removes the same three things as a
                                    // successful server delete and then confirms with an info
                                    // dialog. The negative button has no listener, so it only
                                    // closes the dialog and the message stays.
                                    chat.messageRepository.deleteMessage(message.id);
                                    FileUtils.deleteFilePath(message.mediaPath);
                                    chat.removeMessageRow(message);
                                    DialogUtils.showInfo(chat,
                                            chat.getResources().getString(R.string.Information),
                                            chat.getResources().getString(R.string.RemoveMessageLocalMessage));
                                })
                                .show();
                    } catch (Exception ex) {
                        AppLogger.logException(ChatActivity.TAG, ex);
                    }
                } else {
                    // The order is: database row, then the media file, then the view in the chat
                    // list.
                    chat.messageRepository.deleteMessage(message.id);
                    FileUtils.deleteFilePath(message.mediaPath);
                    chat.removeMessageRow(message);
                }
            } else {
                // The extras were present but had no local id, so the message cannot be found and
                // a generic error is shown.
                DialogUtils.showAlertResources(chat, R.string.Error, R.string.UnknowError);
            }
        }
    }
}
