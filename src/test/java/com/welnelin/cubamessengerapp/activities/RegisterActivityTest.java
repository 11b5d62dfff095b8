/*
 * Drives RegisterActivity against the local API server: a sign-up that succeeds, an address
 * already in use that leads to password recovery, and input refused locally. Here the legacy
 * client's RequestParams.apiUrl is redirected, and it is reset from AppConfig.API_URL afterwards.
 * The static helpers type, click, answer and started are also used by NautaMailTest; answer waits
 * for a dialog whose message contains the given text and presses a button, so each step goes on
 * only after the screen has responded.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.contacts.ConfigDao;
import app.media.SessionManager;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Registration outside Cuba and password recovery against the legacy API (RegisterActivity, as
 * the mail-era login screen starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Loopback.startApi();
        // The legacy API client reads its URL from this static field.
        RequestParams.apiUrl = "https://" + server.host() + "/api/api.php";
    }

    @After
    public void stopServer() {
        // Reset from the app's configured URL rather than a saved copy.
        RequestParams.apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        server.stop();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks as a user does: the click, then the main thread runs (ButterKnife debounces clicks). */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Loopback.waitFor("the click", () -> true);
    }

    /** Waits for a dialog saying text, then presses its button. */
    static void answer(String text, int button) {
        // The latest dialog may still be one from an earlier step, so its message must also
        // contain the text.
        Loopback.waitFor("a dialog saying " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Lets the button's action, such as a request or a new screen, start before the caller
        // checks.
        Loopback.waitFor("the dialog's action", () -> true);
    }

    static Intent started(Activity screen) {
        // The next activity the screen started, or null if none.
        return shadowOf(screen).getNextStartedActivity();
    }

    private RegisterActivity fill(String phone, String email, String password, String repeat) {
        // Builds a new screen on every call, so earlier attempts leave no typed text behind.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.editPhone, phone);
        type(screen, R.id.editEmail, email);
        type(screen, R.id.editPassword, password);
        type(screen, R.id.editRepeatPassword, repeat);
        click(screen, R.id.buttonCreateUser);
        return screen;
    }

    @Test
    public void registrationCreatesTheAccountAndSignsIn() throws Exception {
        RegisterActivity screen = fill("+34612345678", "ana@example.com", "secreta1", "secreta1");

        // The confirmation dialog repeats the number typed; accepting it sends the registration.
        answer("+34612345678", DialogInterface.BUTTON_POSITIVE);
        // The typed +34612345678 was split into country code 34 and number 612345678.
        Store.User user = server.store.userByPhone("34", "612345678");
        assertEquals("ana@example.com", user.email);
        assertEquals("secreta1", user.password);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals(user.id, session.getUserId());
        assertEquals("ana@example.com", session.getUserEmail());
        // In this flow the stored auth token equals the password.
        assertEquals("secreta1", session.getAuthToken());
        // The full number is kept in the per-user settings, keyed by the new user's id.
        assertEquals("+34612345678", new ConfigDao(screen, user.id).getString(AppConfig.PREF_PHONE_DATA_NUMBER));
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void takenEmailOffersRecoveryByMail() throws Exception {
        // Another account, under a different number, already owns the address.
        Store.User owner = server.store.addUser("1", "4165550100");
        owner.email = "ana@example.com";
        owner.password = "olvidada";
        RegisterActivity screen = fill("+34612345678", "ana@example.com", "secreta1", "secreta1");

        // The first dialog names the taken address and offers recovery; accepting it sends the
        // request.
        answer("ana@example.com", DialogInterface.BUTTON_POSITIVE);
        answer(screen.getString(R.string.RecoverPassOK), DialogInterface.BUTTON_POSITIVE);
        // For a recovery mail the log entry's phone field holds the address and its code holds the
        // stored password.
        Store.Sms mail = server.store.mailLog.get(server.store.mailLog.size() - 1);
        assertEquals("ana@example.com", mail.phone);
        assertEquals(owner.password, mail.code);
        // No account was created for the new number.
        assertNull(server.store.userByPhone("34", "612345678"));
        Intent login = started(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started with the address filled in.
        assertEquals("ana@example.com", login.getStringExtra("userEmail"));
    }

    @Test
    public void malformedDataIsRefusedBeforeAnyRequest() {
        // An address with no @ is refused.
        fill("+34612345678", "ana.example.com", "secreta1", "secreta1");
        answer(RuntimeEnvironment.getApplication().getString(R.string.RegisterBadEmail), DialogInterface.BUTTON_POSITIVE);
        // Three digits are too few for a number.
        fill("612", "ana@example.com", "secreta1", "secreta1");
        answer(RuntimeEnvironment.getApplication().getString(R.string.RegisterBadPhone), DialogInterface.BUTTON_POSITIVE);
        RegisterActivity screen = fill("+34612345678", "ana@example.com", "secreta1", "otra");
        answer(screen.getString(R.string.RegisterPasswordNotMacth), DialogInterface.BUTTON_POSITIVE);
        // A mismatch also clears the password field.
        assertEquals("", ((EditText) screen.findViewById(R.id.editPassword)).getText().toString());
        // None of the three attempts created a user.
        assertTrue(server.store.users.isEmpty());
    }
}
