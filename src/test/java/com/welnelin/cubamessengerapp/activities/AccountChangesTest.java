/*
 * Drives the four account-change screens against the local stub API. Each test types into fields,
 * presses save, answers the dialog showing the expected message, and then checks the stub server's
 * user, the session and the per-user config. It first tries input the screen must refuse and
 * asserts the server still holds the old value. It then retries and expects the change to reach
 * every store and the screen to finish with RESULT_OK. setUp points the shared static
 * RequestParams.apiUrl at the stub server and tearDown puts the app's own URL back, so later tests
 * in the same process depend on that order.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.answer;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.click;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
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

import app.contacts.ConfigDao;
import app.media.SessionManager;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The account changes the legacy settings tab opens (password, e-mail, phone outside Cuba,
 * internet account), each started as MainActivitySettingsFragment starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    private ApiServer server;
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        server = Loopback.startApi();
        // The field is static, so every later request uses this URL until stopServer restores it.
        RequestParams.apiUrl = "https://" + server.host() + "/api/api.php";
        // The password and e-mail set here are what the screens must check against and show before
        // any edit.
        user = server.store.addUser("34", "612345678");
        user.email = "ana@example.com";
        user.password = "vieja1";
        Loopback.signIn(server, "34", "612345678");
    }

    @After
    public void stopServer() {
        // Restores the URL from the app's own AppConfig, not from the config.AppConfig imported
        // above.
        RequestParams.apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        server.stop();
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void passwordChangeChecksTheCurrentOne() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(screen, R.id.editActualPassword, "vieja1");
        type(screen, R.id.editNewPassword, "nueva22");
        // The repeat differs from the new password by one character, so the first save stops at
        // the mismatch dialog.
        type(screen, R.id.editNewPasswordRepeat, "nueva2");
        click(screen, R.id.buttonSave);
        answer(text(R.string.ChangePasswordRepeatDiff), DialogInterface.BUTTON_POSITIVE);

        // editNewPassword keeps "nueva22" from before and the repeat now matches it, so this save
        // can fail only on the current password.
        type(screen, R.id.editActualPassword, "otra");
        type(screen, R.id.editNewPasswordRepeat, "nueva22");
        click(screen, R.id.buttonSave);
        // Unlike the other dialogs, this one is matched by literal text; user.password still being
        // "vieja1" shows that the wrong current password changed nothing.
        answer("La contraseña actual no es correcta.", DialogInterface.BUTTON_POSITIVE);
        assertEquals("vieja1", user.password);

        // Both new-password fields still hold "nueva22", so correcting the current password is
        // enough for the save to go through.
        type(screen, R.id.editActualPassword, "vieja1");
        click(screen, R.id.buttonSave);
        answer(text(R.string.ChangePasswordOK), DialogInterface.BUTTON_POSITIVE);
        assertEquals("nueva22", user.password);
        assertEquals("nueva22", session().getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new password also goes back to the caller in the result's "userPassword" extra.
        assertEquals("nueva22", shadowOf(screen).getResultIntent().getStringExtra("userPassword"));
    }

    @Test
    public void emailChangeReachesServerAndSession() {
        ChangeEmailOutCubaActivity screen = Robolectric.buildActivity(ChangeEmailOutCubaActivity.class).setup().get();
        // The field opens filled with the e-mail set in signIn.
        assertEquals("ana@example.com", ((EditText) screen.findViewById(R.id.editEmail)).getText().toString());
        // "ana@" is refused with ChangeEmailError2, and user.email stays unchanged.
        type(screen, R.id.editEmail, "ana@");
        click(screen, R.id.buttonSave);
        answer(text(R.string.ChangeEmailError2), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ana@example.com", user.email);

        type(screen, R.id.editEmail, "ana.nueva@example.com");
        click(screen, R.id.buttonSave);
        // The confirmation dialog shows the new address itself.
        answer("ana.nueva@example.com", DialogInterface.BUTTON_POSITIVE);
        assertEquals("ana.nueva@example.com", user.email);
        assertEquals("ana.nueva@example.com", session().getUserEmail());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void phoneChangeOutsideCubaReachesServerAndSession() {
        ChangePhoneOutCubaActivity screen = Robolectric.buildActivity(ChangePhoneOutCubaActivity.class).setup().get();
        // "+999" gets the BadPhoneNumber dialog, and the server keeps the old number.
        type(screen, R.id.editPhone, "+999");
        click(screen, R.id.buttonSave);
        answer(text(R.string.BadPhoneNumber), DialogInterface.BUTTON_POSITIVE);
        assertEquals("612345678", user.phoneNumber);

        type(screen, R.id.editPhone, "+34622334455");
        click(screen, R.id.buttonSave);
        answer(text(R.string.PhoneNumberChanged), DialogInterface.BUTTON_POSITIVE);
        // The server and the session get the national part without "+34", while the per-user
        // config keeps the full international form.
        assertEquals("622334455", user.phoneNumber);
        assertEquals("622334455", session().getUserPhone());
        assertEquals("+34622334455", new ConfigDao(screen, user.id).getString(AppConfig.PREF_PHONE_DATA_NUMBER));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void internetAccountIsCheckedAndStored() {
        ChangeInternetAccountActivity screen = Robolectric.buildActivity(ChangeInternetAccountActivity.class).setup().get();
        type(screen, R.id.editEmail, "juan@gmail.com");
        click(screen, R.id.buttonSave);
        // The expected error is the resource formatted with AppConfig.NAUTA_COM_DOMAIN_SUFFIX,
        // which a gmail.com address fails.
        answer(String.format(text(R.string.ChangeInternetError2), AppConfig.NAUTA_COM_DOMAIN_SUFFIX),
                DialogInterface.BUTTON_POSITIVE);

        type(screen, R.id.editEmail, "juan@nauta.com.cu");
        click(screen, R.id.buttonSave);
        answer(text(R.string.ChangeInternetOK), DialogInterface.BUTTON_POSITIVE);
        // Stored only in the config kept under the stub server's user id.
        assertEquals("juan@nauta.com.cu", new ConfigDao(screen, user.id).getString(AppConfig.PREF_EMAIL_INTERNET_WIFI));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
