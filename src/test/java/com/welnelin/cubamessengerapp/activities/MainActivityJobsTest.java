/*
 * Builds MainActivity against a local API server to check its once-a-day version offer and its
 * logout. The legacy AppConfig.API_URL is a static field, so startServer points it at the server
 * and stopServer restores the saved value before stopping it, which keeps other tests on their own
 * URL. Users come from MainActivityTest.storedUser, and dialogs are read through
 * ShadowAlertDialog's latest one.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.utils.DateFormatter;
import com.welnelin.cubamessengerapp.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.media.SessionManager;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The main screen's daily version check and logout against the legacy API.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private ApiServer server;
    /**
     * Holds the URL in force before the test, which stopServer puts back.
     */
    private String apiUrl;

    @Before
    public void startServer() throws Exception {
        server = Loopback.startApi();
        apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = "https://" + server.host() + "/api/api.php";
    }

    @After
    public void stopServer() {
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = apiUrl;
        server.stop();
    }

    private static String versionDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no alert has been shown; otherwise the alert's message as text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void newerVersionIsOfferedOncePerDay() throws Exception {
        MainActivityTest.storedUser(server, 1);
        // A newer version is on offer, and its number is expected in the dialog.
        server.store.legacyVersion = "11.14";

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        Loopback.waitFor("the version check", () -> versionDialog() != null && versionDialog().contains("11.14"));
        // The check records today's date, formatted by DateFormatter, as its last run, so a resume
        // later the same day finds today already recorded.
        assertEquals(DateFormatter.formatDate(System.currentTimeMillis()),
                new Session(RuntimeEnvironment.getApplication()).getLastVersionCheck());

        // Later the same day the check isn't made again
        server.store.legacyVersion = "11.15";
        // Pausing and resuming runs the screen's resume step again, yet the dialog is expected to
        // still show 11.14, not 11.15.
        controller.pause().resume();
        Loopback.waitFor("the screen", () -> true);
        assertFalse(versionDialog().contains("11.15"));
    }

    @Test
    public void logoutEndsTheSessionOnServerAndDevice() throws Exception {
        Store.User user = MainActivityTest.storedUser(server, 1);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen.findViewById(R.id.navigation_settings).performClick();
        Loopback.waitFor("the settings", () -> screen.findViewById(R.id.textLogout) != null);

        screen.findViewById(R.id.textLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The token is dropped on the server's side, so the test polls, reading the tokens while
        // holding the store's lock.
        Loopback.waitFor("the server to drop the token", () -> {
            synchronized (server.store) {
                return user.tokens.isEmpty();
            }
        });
        assertFalse(SessionManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Each getNextStartedActivity call removes one intent, so other started screens are
        // skipped until LoginActivity's intent turns up.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        // Logout opens login with the logout extra and finishes the main screen.
        assertTrue(next.getBooleanExtra("logout", false));
        assertTrue(screen.isFinishing());
    }
}
