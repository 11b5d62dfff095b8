/*
 * Scrolls a ScrollView vertically by posting each move, so it runs after pending layout.
 */
package app.media;

import android.view.View;
import android.widget.ScrollView;

/**
 * Stuff to make ScrollView easier to use
 */
public abstract class ScrollUtils {

    public static void scrollToBottom(ScrollView scrollView){
        scrollView.post( () -> {
            // Targets the bottom of the last child. With no children it falls back to fullScroll.
            View lastItemChild = scrollView.getChildAt( scrollView.getChildCount() - 1);
            if ( lastItemChild != null)
                scrollTo( scrollView, lastItemChild.getBottom());
            else
                scrollView.fullScroll( View.FOCUS_DOWN);
        });
    }

    public static int scrollBy(ScrollView scrollView, int deltaY) {

        // The target is computed now but applied later. For example, scrollY 100 with delta 50
        // returns 150.
        int y = scrollView.getScrollY() + deltaY;

        scrollView.post( () -> scrollView.scrollTo( 0, y));

        return y;
    }

    public static void scrollTo( ScrollView scrollView, int y) {
        scrollView.post( () -> scrollView.scrollTo( 0, y));
    }
}
