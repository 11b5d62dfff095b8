package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.welnelin.cubamessengerapp.activities.MainActivity;
import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.SessionManager;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.ApiServer;
import stubs.server.Store;

/** The mail-era email/password login (fn=acceso), as Android starts its registered screen. */
@RunWith(RobolectricTestRunner.class)
public class MailLoginActivityTest {

    private ApiServer server;
    private Store.User ana;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startOldApi();
        ana = server.store.addUser("1", "3055512345");
        ana.email = "ana@correo.example";
        ana.password = "clave-ana";
        // A value that is exact as a float, so it can be compared with zero tolerance in the
        // session and the intent extra.
        ana.balance = 12.5;
        ana.phoneVerified = true;
        // A phone without a SIM card, outside Cuba, as a device reports it
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity login(String email, String password) {
        // setup() runs create, start and resume, so the views exist before the text is set.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.editEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.editPassword)).setText(password);
        screen.findViewById(R.id.buttonLogin).performClick();
        return screen;
    }

    private static String alert(String what) {
        // The progress dialog is an AlertDialog too
        Loopback.waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // getMessage returns a CharSequence; String.valueOf turns it into a String, or "null" if
        // it is absent.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void loginSavesTheSessionAndPhoneCodeAndOpensMain() {
        LoginActivity screen = login("ana@correo.example", "clave-ana");

        // The screen finishes itself once the login has been handled.
        Loopback.waitFor("the login", screen::isFinishing);
        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn());
        assertEquals(ana.id, session.getUserID());
        assertEquals("ana@correo.example", session.getUserEmail());
        assertEquals(12.5f, session.getBalance(), 0f);
        TableConfig config = new TableConfig(screen, (int) ana.id);
        // Country code "1" and number "3055512345" are stored as "+13055512345".
        assertEquals("+13055512345", config.getKeyValue(AppConfig.CONFIG_PHONEDATA_NUMBER));
        // The code api_cuba.php takes for this verified number
        assertEquals("77181", config.getKeyValue(AppConfig.CONFIG_PHONEDATA_VERIFYCODE));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing extra fails the check.
        assertEquals(ana.id, main.getIntExtra("userId", 0));
        assertEquals(12.5f, main.getFloatExtra("userBalance", 0f), 0f);
    }

    @Test
    public void refusedLoginShowsTheServersTextAndKeepsNoSession() {
        LoginActivity screen = login("ana@correo.example", "otra-clave");

        assertEquals("El correo o la clave no son correctos.", alert("the server's refusal"));
        assertFalse(new SessionManager(screen).isLoggedIn());
        // On refusal the screen stays open and starts no other screen.
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        // A password made only of spaces counts as blank, so no request is sent.
        LoginActivity screen = login("ana@correo.example", "  ");

        // A request would show the progress and then the server's refusal
        assertEquals(screen.getString(R.string.LoginBlankUser), alert("the blank-fields alert"));
        assertFalse(new SessionManager(screen).isLoggedIn());
    }
}
