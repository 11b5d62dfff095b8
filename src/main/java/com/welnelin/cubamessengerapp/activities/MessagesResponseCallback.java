/*
 * Every branch dismisses chat.appHelper's progress indicator. New views are added only when the
 * local store holds messages older than chat.oldestTS after the import, and a
 * MessagesScrollListener then keeps the scroll position. FINAL_KEY is checked on any successful
 * reply, even one without messages. It clears loadMore both in the repository and on the in-memory
 * contact, so ScrollChangedListener stops asking the server for more history.
 */
package com.welnelin.cubamessengerapp.activities;

import java.util.List;

import app.media.ApiResponse;
import app.media.JsonCallback;
import app.media.MessageImporter;
import app.model.Message;
import config.AppConfig;

import org.json.JSONArray;

/**
 * Handles the historic-messages reply. It stores the received messages, renders those older than
 * oldestTS, and records when the server has no more.
 */
class MessagesResponseCallback implements JsonCallback {

    final ChatActivity chat;

    MessagesResponseCallback(final ChatActivity chat) {
        this.chat = chat;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response.optBoolean(AppConfig.KEY_SUCCESS)) {
            if (response.has(AppConfig.KEY_MESSAGES)) {
                JSONArray messageArray = response.optJsonArray(AppConfig.KEY_MESSAGES);
                // An empty array adds no views; the indicator is simply dismissed.
                if (messageArray.length() > 0) {
                    MessageImporter.insertMessages(messageArray, chat.messageRepository, chat.contactRepository, chat.getApplicationContext(), false);
                    // The page is read back from the repository rather than from the JSON, so only
                    // messages that were stored and are older than oldestTS are shown.
                    final List<Message> messages = chat.messageRepository.getMessagesPage(chat.contact, false, chat.oldestTS);
                    chat.appHelper.dismissSafely();
                    if (messages.isEmpty() == false) {
                        chat.inputText = "";
                        for (Message m : messages) {
                            chat.addMessageView(m, true);
                        }
                        chat.refreshMessages();
                        // The listener runs before the next draw, after the new views have been
                        // measured, so the anchor's new position is known.
                        chat.chatScrollView.getViewTreeObserver().addOnPreDrawListener(new MessagesScrollListener(this));
                    }
                } else {
                    chat.appHelper.dismissSafely();
                }
            } else {
                chat.appHelper.dismissSafely();
            }
            if (response.has(AppConfig.FINAL_KEY)) {
                chat.contactRepository.clearLoadMore(chat.contact.id);
                chat.contact.loadMore = false;
            }
        } else {
            chat.appHelper.dismissSafely();
        }
    }
}
