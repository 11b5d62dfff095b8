/*
 * Checks the configure screens the legacy settings tab opens: each one saves its choices to the
 * user's ConfigDao, and a fresh instance shows them again. Setup points RequestParams.apiUrl at a
 * local API server and signs in a user added to its store; teardown puts the URL back before
 * stopping the server. Automatic payment is driven through a confirm dialog and read back from the
 * server's user record. The alternative mail sign-in is answered with a cancelled result, so the
 * error path and a fallback choice are what get saved.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.answer;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.click;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.contacts.ConfigDao;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The configure screens the legacy settings tab opens save what they show and show it again;
 * automatic payment is changed on the legacy API; Gmail sign-in runs without Google's service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureScreensTest {

    /**
     * The local server the legacy API URL points to during each test.
     */
    private ApiServer server;
    /**
     * The server-side user record; tests set and read its card and payment fields directly.
     */
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        server = Loopback.startApi();
        // Legacy requests read this static URL, so it must point at the local server before any
        // screen is built.
        RequestParams.apiUrl = "https://" + server.host() + "/api/api.php";
        user = server.store.addUser("34", "612345678");
        Loopback.signIn(server, "34", "612345678");
    }

    @After
    public void stopServer() {
        // Restored because the static field outlives the test and would send later tests to a
        // stopped server.
        RequestParams.apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        server.stop();
    }

    /**
     * Settings are stored per user, keyed by the server user's id.
     */
    private ConfigDao settings() {
        return new ConfigDao(RuntimeEnvironment.getApplication(), user.id);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static Spinner spinner(Activity screen, int id) {
        return (Spinner) screen.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void autoCheckSavesAndShowsItsIntervals() {
        ConfigureAutoCheckActivity screen = open(ConfigureAutoCheckActivity.class);
        // Ticking the box reveals the interval controls, checked on the next line.
        click(screen, R.id.checkBoxAutoConfigActive);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutACActive).getVisibility());
        // Spinner positions are saved as strings: position 2 here is stored as "15" and position 3
        // of the night spinner as "120".
        spinner(screen, R.id.spinnerAutoCheckInterval).setSelection(2);
        spinner(screen, R.id.spinnerAutoCheckIntervalNigth).setSelection(3);
        click(screen, R.id.buttonSave);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("15", settings().getString(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE));
        assertEquals("120", settings().getString(AppConfig.PREF_AUTO_CONFIG_NIGHT));
        // The Wi-Fi option was never touched, so it is saved as "0".
        assertEquals("0", settings().getString(AppConfig.PREF_AUTO_CONFIG_ACTIVE_WIFI));

        // A new instance must read the saved values back into the same positions.
        screen = open(ConfigureAutoCheckActivity.class);
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBoxAutoConfigActive)).isChecked());
        assertEquals(2, spinner(screen, R.id.spinnerAutoCheckInterval).getSelectedItemPosition());
        assertEquals(3, spinner(screen, R.id.spinnerAutoCheckIntervalNigth).getSelectedItemPosition());
        // With the Wi-Fi option off its layout stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutACActiveWiFi).getVisibility());
    }

    @Test
    public void mailInWifiSavesAndShowsTheAccount() {
        ConfigureMailInWiFiActivity screen = open(ConfigureMailInWiFiActivity.class);
        type(screen, R.id.editMailInWifiUser, "ana@correo.example");
        type(screen, R.id.editMailInWifiPass, "clave");
        type(screen, R.id.editMailInWifiSMTPServer, "smtp.correo.example");
        type(screen, R.id.editMailInWifiSMPTPort, "465");
        spinner(screen, R.id.spinnerMailInWifiSMTPSecurity).setSelection(1);
        type(screen, R.id.editMailInWifiIMAPServer, "imap.correo.example");
        type(screen, R.id.editMailInWifiIMAPPort, "993");
        click(screen, R.id.buttonSave);
        // RESULT_OK tells the settings tab the account was saved.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        screen = open(ConfigureMailInWiFiActivity.class);
        assertEquals("ana@correo.example", text(screen, R.id.editMailInWifiUser));
        assertEquals("clave", text(screen, R.id.editMailInWifiPass));
        assertEquals("465", text(screen, R.id.editMailInWifiSMPTPort));
        // The security spinner's position is restored as well as the text fields.
        assertEquals(1, spinner(screen, R.id.spinnerMailInWifiSMTPSecurity).getSelectedItemPosition());
        assertEquals("imap.correo.example", text(screen, R.id.editMailInWifiIMAPServer));
        assertEquals("993", text(screen, R.id.editMailInWifiIMAPPort));
    }

    @Test
    public void sendChoicesAreSavedAndShown() {
        ConfigureSendActivity send = open(ConfigureSendActivity.class);
        // Choosing local sending saves "1" and shows the details text on the next open.
        click(send, R.id.radioSendLocal);
        click(send, R.id.buttonSave);
        assertEquals("1", settings().getString(AppConstants.PREF_SEND_LOCAL));
        send = open(ConfigureSendActivity.class);
        assertTrue(((RadioButton) send.findViewById(R.id.radioSendLocal)).isChecked());
        assertEquals(View.VISIBLE, send.findViewById(R.id.textSendLocalDetails).getVisibility());

        // Gmail needs Google's sign-in, which answers with no account here: an error, nothing saved
        ConfigureSendEmailActivity email = open(ConfigureSendEmailActivity.class);
        // The in-app mail option is the default choice.
        assertTrue(((RadioButton) email.findViewById(R.id.radioSendEmailCM)).isChecked());
        click(email, R.id.radioSendEmailGmail);
        click(email, R.id.buttonSave);
        // Saving the alternative option starts the sign-in screen with request code 1001.
        ShadowActivity.IntentForResult signIn = shadowOf(email).getNextStartedActivityForResult();
        assertEquals(1001, signIn.requestCode);
        // A cancelled sign-in with no data is taken as no account, which leads to the error alert.
        shadowOf(email).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        answer(email.getString(R.string.SendEmailGmailError), DialogInterface.BUTTON_POSITIVE);
        // Nothing is saved for that option after the failure.
        assertEquals("", settings().getString(AppConstants.PREF_SEND_EMAIL_GMAIL));
        click(email, R.id.radioSendEmailCM);
        click(email, R.id.buttonSave);
        // Going back to the default option saves "0" and returns RESULT_OK.
        assertEquals("0", settings().getString(AppConstants.PREF_SEND_EMAIL_GMAIL));
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
    }

    @Test
    public void pickedSendSoundIsStoredAndOfferedAgain() {
        ConfigureSoundsActivity screen = open(ConfigureSoundsActivity.class);
        click(screen, R.id.selectSendSound);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The sound row opens the system ringtone picker.
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked URI is stored as its string.
        assertEquals(tone.toString(), settings().getString(AppConfig.PREF_SOUND_SEND));

        click(screen, R.id.selectSendSound);
        picker = shadowOf(screen).getNextStartedActivityForResult();
        // Reopening the picker passes the saved tone as the existing selection.
        assertEquals(tone, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void automaticPaymentIsTurnedOnOnTheServer() {
        // The card is set on the server record; the screen only sees the last four digits passed
        // in its intent.
        user.cardLast4 = "4242";
        // As the settings tab opens it after configurar_pago
        ConfigurePaysActivity screen = Robolectric.buildActivity(ConfigurePaysActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConfigurePaysActivity.class)
                        .putExtra("Last4Card", "4242").putExtra("PayEnabled", false)).setup().get();
        // The button is enabled because a card number came with the intent.
        assertTrue(screen.findViewById(R.id.buttonConfigurePays).isEnabled());
        click(screen, R.id.buttonConfigurePays);
        answer("activar", DialogInterface.BUTTON_POSITIVE);

        // The screen finishes only after the server answers the change.
        Loopback.waitFor("the change", screen::isFinishing);
        // The change reached the server's user record.
        assertTrue(user.payEnabled);
        // The screen returns the new state as the string "1".
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("PayEnabled"));

        // Without a card on file the change can't be asked for
        screen = open(ConfigurePaysActivity.class);
        // Opened without extras, there is no card, so the button is disabled.
        assertFalse(screen.findViewById(R.id.buttonConfigurePays).isEnabled());
    }
}
