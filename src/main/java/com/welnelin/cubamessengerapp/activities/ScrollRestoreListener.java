/*
 * A one-shot pre-draw listener that runs after older messages from local storage have been
 * inserted at the top. It scrolls so the anchor view recorded by ScrollChangedListener stays at
 * its former place on screen.
 */
package com.welnelin.cubamessengerapp.activities;

import android.view.View;
import android.view.ViewTreeObserver;

class ScrollRestoreListener implements ViewTreeObserver.OnPreDrawListener {

    final ScrollChangedListener listener;

    ScrollRestoreListener(final ScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself before doing anything else, so it runs only once per page
        // load.
        listener.chat.chatScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (listener.chat.anchorView != null) {
            listener.chat.chatScrollView.post(() -> {
                View anchorView = listener.chat.anchorView;
                if (anchorView != null) {
                    // The target is the anchor's new top minus its saved offset. For example, a
                    // new top of 900 with an offset of 30 scrolls to 870.
                    listener.chat.chatScrollView.scrollTo(0, anchorView.getTop() - listener.chat.anchorOffset);
                }
            });
        }
        // Returning false cancels the current drawing pass, so the frame with the shifted content
        // is not shown before the scroll happens.
        return false;
    }
}
