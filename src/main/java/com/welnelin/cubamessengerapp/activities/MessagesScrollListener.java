/*
 * A one-shot pre-draw listener that runs after older messages have been inserted above the current
 * ones. It scrolls so that the anchor view stays at the same place on screen.
 */
package com.welnelin.cubamessengerapp.activities;

import android.view.View;
import android.view.ViewTreeObserver;

class MessagesScrollListener implements ViewTreeObserver.OnPreDrawListener {

    final MessagesResponseCallback callback;

    MessagesScrollListener(final MessagesResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so the adjustment runs only once per load.
        callback.chat.chatScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
        if (callback.chat.anchorView != null) {
            callback.chat.chatScrollView.post(() -> {
                View anchorView = callback.chat.anchorView;
                if (anchorView != null) {
                    // For example, if the anchor sat at top 40 (anchorOffset 40) and moves to top
                    // 1240 after the insert, the view scrolls to 1200 and the anchor appears where
                    // it was before.
                    callback.chat.chatScrollView.scrollTo(0, anchorView.getTop() - callback.chat.anchorOffset);
                }
            });
        }
        // Returning false cancels the current drawing pass, so the frame with the old scroll
        // position is not drawn.
        return false;
    }
}
