/*
 * Walks the phone login flow with Robolectric against a local API server that is started before
 * each test and stopped after it. openLogin builds LauncherActivity, follows its start request to
 * LoginActivity and picks Cuba in the country spinner. requestCode and typeCode then fill and
 * submit the number and SMS-code screens, and startedBy waits for whichever screen each step
 * starts. Results are checked on both sides: the server's store for SMS codes, users, tokens and
 * devices, and SessionManager for what the device kept. Alerts, the loading dialog among them, are
 * read through ShadowAlertDialog's latest dialog, so a check must wait until the expected one is
 * the newest.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.helpers.StringHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.media.CountryItem;
import app.media.SessionManager;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

/** Phone login from the launcher: login/send_sms, the SMS code, login/get_token, the session. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** LauncherActivity -> LoginActivity, with the countries loaded and Cuba picked. */
    private LoginActivity openLogin() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // With nobody signed in the launcher must hand off to LoginActivity, and the same intent
        // then builds the login screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        Spinner spinner = login.findViewById(R.id.spinnerCountryCode);
        // The spinner fills asynchronously, so selection waits until it holds items.
        Loopback.waitFor("the countries", () -> spinner.getCount() > 0);
        // Every item whose calling code is 53 is selected in turn; with no break, the last such
        // item wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((CountryItem) spinner.getItemAtPosition(i)).getCallingCode() == 53) {
                spinner.setSelection(i);
            }
        }
        // Picking an item updates the code label later, so the wait ends only once the label reads
        // +53.
        Loopback.waitFor("Cuba picked",
                () -> "+53".equals(((TextView) login.findViewById(R.id.countryCode)).getText().toString()));
        return login;
    }

    private static Intent startedBy(Activity activity) {
        // A one-element array lets the lambda keep the intent it found; each
        // getNextStartedActivity call removes the intent it returns, so the captured one is the
        // only copy.
        Intent[] next = new Intent[1];
        Loopback.waitFor("the next screen",
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Types the number on the login screen and taps Continue. */
    private static void requestCode(LoginActivity login, String number) {
        ((EditText) login.findViewById(R.id.phoneNumber)).setText(number);
        // Continue rejects a blank number with an alert before any request; otherwise the screen
        // that opens next is collected with startedBy.
        login.findViewById(R.id.buttonLogin).performClick();
    }

    private static LoginVerifyActivity typeCode(Intent verify, String code) {
        // Built from the intent the login screen started, so the verify screen carries the country
        // code and number.
        LoginVerifyActivity screen = Robolectric.buildActivity(LoginVerifyActivity.class, verify).setup().get();
        ((EditText) screen.findViewById(R.id.smsCode)).setText(code);
        screen.findViewById(R.id.buttonVerify).performClick();
        return screen;
    }

    private static SessionManager session() {
        // A fresh SessionManager on the application context reads what the login screens stored.
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static String latestAlert() {
        // Fails the test outright when no alert has been shown at all.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("an alert is shown", dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void newNumberLogsInWithTheSmsCode() throws Exception {
        LoginActivity login = openLogin();
        requestCode(login, "55512345");
        // The number 55512345 displays as "5 5512345", with a space after the first digit.
        assertEquals("formatted as typed", "5 5512345",
                ((EditText) login.findViewById(R.id.phoneNumber)).getText().toString());

        Intent verify = startedBy(login);
        assertEquals(LoginVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The code the server generated for +53 plus the number, read straight from its store in
        // place of an SMS.
        String code = server.store.lastSmsCode("+5355512345");
        assertFalse(code.isEmpty());

        LoginVerifyActivity verifyScreen = typeCode(verify, code);
        // A correct code leads to HomeActivity flagged with justLogin.
        Intent home = startedBy(verifyScreen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("justLogin", false));
        Store.User user = server.store.userByPhone("53", "55512345");
        SessionManager session = session();
        assertTrue(session.isLoggedIn());
        assertEquals(user.id, session.getUserId());
        // The saved token must be one the server issued to this user, and the saved phone leaves
        // out the country code.
        assertTrue(user.tokens.contains(session.getAuthToken()));
        assertEquals("55512345", session.getUserPhone());
        assertTrue(session.isInCuba());
        // Login also registers the device with the server under this id.
        assertTrue(user.devices.containsKey("5a1e0c0ffee0d00d"));
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        requestCode(login, "55512345");
        Intent verify = startedBy(login);
        // Picks a code certain to differ: "1111" when the real code is "0000", otherwise "0000".
        String wrong = server.store.lastSmsCode("+5355512345").equals("0000") ? "1111" : "0000";

        LoginVerifyActivity verifyScreen = typeCode(verify, wrong);
        // The loading dialog is an alert too: wait until the one after it shows.
        Loopback.waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !latestAlert().equals(verifyScreen.getString(R.string.LoginStarting)));
        // The alert shows the server's refusal text.
        assertEquals("El código de verificación no es correcto.", latestAlert());
        assertNull(shadowOf(verifyScreen).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
        // The user record exists from requesting the code, but a refused code gets no token.
        assertTrue(server.store.userByPhone("53", "55512345").tokens.isEmpty());
    }

    @Test
    public void emptyNumberOrCodeIsCaughtBeforeAnyRequest() {
        LoginActivity login = openLogin();
        // A blank number shows LoginBlankUser and starts no screen.
        requestCode(login, "");
        assertEquals(login.getString(R.string.LoginBlankUser), latestAlert());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Since the login screen never advanced, the verify screen is built by hand with the
        // country code and number extras it needs.
        Intent verify = new Intent(login, LoginVerifyActivity.class)
                .putExtra(AppConfig.KEY_COUNTRY_CODE, "53").putExtra(AppConfig.KEY_PHONE_NUMBER, "55512345");
        LoginVerifyActivity verifyScreen = typeCode(verify, "");
        assertEquals(login.getString(R.string.LoginBlankSmsCode), latestAlert());
        assertNull(shadowOf(verifyScreen).getNextStartedActivity());
        // Neither blank input reached the server: no SMS is logged and no user is created.
        assertTrue(server.store.smsLog.isEmpty());
        assertTrue(server.store.users.isEmpty());
    }

    @Test
    public void aSignedInSessionGoesStraightHome() throws Exception {
        // Signed in by phone: the session holds an auth token.
        Loopback.signIn(server, "53", "55512345");
        // The launcher hands off to login, which at once starts HomeActivity because the session
        // holds a token.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Logged out (BaseActivity.openLogin): the login screen again, with the number filled in.
        Intent logout = new Intent(login, LoginActivity.class).putExtra("logout", true)
                .putExtra("phone", "+5355512345");
        // The logout extra keeps the screen open; the session is expected to be cleared and the
        // phone extra, minus its +53, shown formatted.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(session().isLoggedIn());
        assertEquals("5 5512345", ((EditText) again.findViewById(R.id.phoneNumber)).getText().toString());

        // Signed in with the e-mail login of the older version, whose verified phone it stored:
        // home too (HomeActivity then trades that proof for a token, login/get_token_pwd); with a
        // code that doesn't match the phone, the login screen.
        Context context = RuntimeEnvironment.getApplication();
        // The older session store signs in account 9, and the TableConfig below is opened for the
        // same account.
        new com.welnelin.cubamessengerapp.helpers.SessionManager(context).setLogin(9, "ana@example.com", "clave", 0f);
        TableConfig config = new TableConfig(context, 9);
        config.setKeyValue("PhoneDataNumber", "+5355512345");
        // The stored code is derived from the phone by StringHelper, which the login screen
        // accepts as proof of that phone.
        config.setKeyValue("PhoneDataVerifyCode", StringHelper.getVerificationCode("+5355512345"));
        Activity mailEra = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(mailEra).getNextStartedActivity().getComponent().getClassName());
        // A code that doesn't match the phone keeps the login screen open with nothing started.
        config.setKeyValue("PhoneDataVerifyCode", "00000");
        Activity unverified = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(unverified).getNextStartedActivity());
    }

    @Test
    public void loginHelpMailsSupportShowsTheLogDialogAndThePrivacyPage() {
        LoginActivity login = openLogin();
        // Help opens a mail to support, logs shows a dialog, and privacy opens the policy in
        // WebViewActivity.
        login.findViewById(R.id.textLoginHelp).performClick();
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppConfig.SUPPORT_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        login.findViewById(R.id.textLoginLogs).performClick();
        assertEquals(login.getString(R.string.LogsMessage), latestAlert());

        login.findViewById(R.id.textLoginPrivacy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(AppConfig.PRIVACY_POLICY_URL, privacy.getStringExtra("url"));
    }
}
