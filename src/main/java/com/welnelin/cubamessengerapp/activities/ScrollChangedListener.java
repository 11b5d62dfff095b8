/*
 * Runs on every scroll of the chat. While the user is scrolling, it saves the position and shows
 * the scroll-down button when the content below is more than twice the viewport height. When the
 * view reaches the top, it records an anchor view and its offset, then looks for older messages.
 * It tries the local store first and shows them with a ScrollRestoreListener to keep the position.
 * If nothing is stored locally, it asks the server for history when the user is ready, the contact
 * can load more and a network is available. That reply goes to chat.layoutListener. Every other
 * branch only dismisses the progress indicator.
 */
package com.welnelin.cubamessengerapp.activities;

import android.view.ViewTreeObserver;

import network.ApiRequestTask;

import app.media.ApiClient;
import app.media.AppLogger;
import app.model.Message;
import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    final ChatActivity chat;

    ScrollChangedListener(final ChatActivity chat) {
        this.chat = chat;
    }

    @Override
    public void onScrollChanged() {
        AppLogger.log(ChatActivity.TAG, "mOnScrollChangedListener onScrollChanged");
        if (chat.userScrolling) {
            chat.savedScrollY = chat.chatScrollView.getScrollY();
            chat.saveScrollPosition();

            // visibleBottom is the distance from the viewport's top to the end of the content.
            // With content 5000, viewport 1000 and scrollY 2500, it is 2500, which exceeds 2000,
            // so the button shows; at scrollY 3200 it is 1800, so the button hides.
            final int bottom = chat.chatScrollView.getChildAt(0).getHeight();
            final int effectiveHeight = chat.chatScrollView.getHeight();
            final int scrollBottom = chat.chatScrollView.getScrollY();
            int visibleBottom = bottom - scrollBottom;
            if (visibleBottom > (2 * effectiveHeight)) {
                chat.binding.contentChat.floatingActionScrollDown.show();
            } else {
                chat.binding.contentChat.floatingActionScrollDown.hide();
            }
        }

        if (chat.chatScrollView.getScrollY() == 0) {
            // The anchor is the child at index 1. With only one child, getChildAt(1) returns null,
            // so no anchor or offset is recorded.
            chat.anchorView = chat.binding.contentChat.chatsList.getChildCount() > 0 ? chat.binding.contentChat.chatsList.getChildAt(1) : null;
            if (chat.anchorView != null) {
                // The anchor's top is saved before anything is inserted; the restore listener
                // later subtracts it so the anchor stays in the same place.
                chat.anchorOffset = chat.anchorView.getTop();
            }
            // An oldestTS of 0 means no older page is known, so nothing is loaded.
            if (chat.oldestTS > 0L) { //check if local storage have messages before
                final List<Message> messages = chat.messageRepository.getMessagesPage(chat.contact, false, chat.oldestTS);
                if (messages.isEmpty() == false) {
                    ChatActivity.scrollPositions.put(chat.contact.id, -1L);
                    // Clearing oldestTS stops further loads at the top until it is set again.
                    chat.oldestTS = 0L;
                    chat.inputText = "";
                    chat.appHelper.dismissSafely();
                    for (Message m : messages) {
                        chat.addMessageView(m, true);
                    }
                    chat.refreshMessages();
                    // After the new views are measured, ScrollRestoreListener scrolls back to the
                    // anchor.
                    chat.chatScrollView.getViewTreeObserver().addOnPreDrawListener(new ScrollRestoreListener(this));
                } else {
                    // A server request is sent only when all three hold: the user is ready, the
                    // contact can load more and a network is available. Each unmet condition just
                    // dismisses the indicator.
                    if (chat.user.ready) {
                        if (chat.contact.loadMore) {
                            boolean isNetworkAvailable = ApiClient.isNetworkAvailable(chat.getApplicationContext());
                            if (isNetworkAvailable) {
                                final HashMap<String, String> params = new HashMap<>();
                                params.put(AppConfig.FN_KEY, AppConfig.HISTORIC_MESSAGES_KEY);
                                params.put(AppConfig.KEY_USER_EMAIL, chat.user.email);
                                params.put(AppConfig.KEY_PASSWORD, chat.user.authToken);
                                // The server gets the contact's server-side id, which the
                                // repository looks up from the local id.
                                params.put(AppConfig.CONTACT_ID_KEY, Long.toString(chat.contactRepository.getServerId(chat.contact.id)));
                                // oldestTS is formatted as epoch milliseconds in device local
                                // time. Locale.US keeps the digits ASCII on any device locale.
                                params.put(AppConfig.KEY_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(chat.oldestTS));

                                // layoutListener receives the response and hides the loading
                                // indicator itself.
                                new ApiRequestTask(String.format(AppConfig.API_URL_FORMAT, ""), params, chat.layoutListener).runAsync();
                            } else {
                                chat.appHelper.dismissSafely();
                            }
                        } else {
                            chat.appHelper.dismissSafely();
                        }
                    } else {
                        chat.appHelper.dismissSafely();
                    }
                }

            } else {
                chat.appHelper.dismissSafely();
            }
        }
    }
}
