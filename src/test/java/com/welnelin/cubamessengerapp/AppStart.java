/*
 * Runs the app end to end against the loopback API stub. Each screen is built with Robolectric,
 * and the activity it starts is built next from the started intent. The last screen's view tree is
 * then walked for its visible texts. The stub is stopped in a finally block, so it goes down even
 * when building a screen throws.
 */
package com.welnelin.cubamessengerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.activities.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

/**
 * The README's start command (not part of the test run): starts the stubs/ servers on loopback,
 * points the app's URL settings at them, launches LauncherActivity under Robolectric, follows the
 * screens it opens and prints the one it reaches, with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer api = Loopback.startApi();
        try {
            Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // The shadow hands back the intent this screen started, or null when it started none,
            // which ends the loop.
            Intent next = shadowOf(screen).getNextStartedActivity();
            while (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                        next.getComponent().getClassName());
                // The started intent is passed on so the next screen sees its extras.
                screen = Robolectric.buildActivity(type, next).setup().get();
                next = shadowOf(screen).getNextStartedActivity();
            }
            Loopback.waitFor("the screen to settle", () -> true);
            StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
            texts(screen.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            api.stop();
        }
    }

    /**
     * Walks depth-first in child order. A view that is not shown is skipped with its whole
     * subtree, since isShown is also false for all its descendants.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint, so an empty field with a hint still prints its
            // hint.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
