/*
 * Checks that profile screens reject malformed input locally and show server refusals without
 * changing anything. Each test starts the local API server and signs in an account with country
 * code 1; the dialog helpers come from SettingsActivityTest. After each failed action the test
 * compares the server account, the local profile and the screen with their earlier state.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.SettingsActivityTest.dialog;
import static com.welnelin.cubamessengerapp.activities.SettingsActivityTest.find;
import static com.welnelin.cubamessengerapp.activities.SettingsActivityTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.CardProfile;
import stubs.server.ApiServer;
import stubs.server.Store;

/** Input the profile screens refuse before any request, and server refusals they show. */
@RunWith(RobolectricTestRunner.class)
public class ProfileErrorsTest {

    private ApiServer server;
    /**
     * Signed-in server account; its fields show whether anything changed.
     */
    private Store.User account;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        account = Loopback.signIn(server, "1", "3055550100");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void badEmailIsRefusedBeforeAnyRequest() {
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        ((TextView) change.findViewById(R.id.editEmail)).setText("ana@");
        change.findViewById(R.id.buttonSave).performClick();
        // An address with nothing after the @ fails the local check, so the dialog is read right
        // after the click with no wait.
        assertEquals(change.getString(R.string.ChangeEmailError2), message(dialog()));
        // Lets any queued work run, so a request sent by mistake would have reached the server
        // before the checks.
        Loopback.waitFor("nothing sent", () -> true);
        assertEquals("", account.email);
        // No verification mail was logged.
        assertTrue(server.store.mailLog.isEmpty());
    }

    @Test
    public void wrongSmsCodeIsRefusedByTheServerAndShown() {
        // Opens the verify screen directly with the new number as extras; no code was ever
        // requested for it in this test, so any code is wrong.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePhoneVerifyActivity.class)
                .putExtra("country_code", "1").putExtra("phone_number", "3055550199");
        ChangePhoneVerifyActivity verify = Robolectric.buildActivity(ChangePhoneVerifyActivity.class, intent).setup().get();
        ((TextView) verify.findViewById(R.id.smsCode)).setText("1234");
        verify.findViewById(R.id.buttonLogin).performClick();
        Loopback.waitFor("the refusal", () -> find() != null);

        // The server's refusal text is shown unchanged.
        assertEquals("El código de verificación no es correcto.", message(dialog()));
        assertFalse(verify.isFinishing());
        assertEquals("3055550100", account.phoneNumber);
        // The server and the local profile both keep the old number.
        assertEquals("3055550100", CardProfile.getInstance(verify).getLocalNumber());
    }

    @Test
    public void nameRefusedByTheServerLeavesTheUserAsItWas() {
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        // a sync that meets the ended session signs the user out (BaseActivitySyncTest): the
        // screen's first sync ends before the session does
        Loopback.waitFor("the first sync", () -> BaseActivity.lastCheckTime > 0 && !BaseActivity.checkRunning);
        // Clearing the tokens makes the save request fail as an ended session.
        account.tokens.clear();   // the session ended on the server
        ((TextView) change.findViewById(R.id.editName)).setText("Ana");
        change.findViewById(R.id.buttonSave).performClick();
        Loopback.waitFor("the refusal", () -> find() != null);

        assertEquals("La sesión no es válida.", message(dialog()));
        assertFalse(change.isFinishing());
        // Neither the screen's user object nor the server account took the new name.
        assertEquals("", change.user.userName);
        assertEquals("", account.name);
    }
}
