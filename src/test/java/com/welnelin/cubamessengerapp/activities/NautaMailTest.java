package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.answer;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.click;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.started;
import static com.welnelin.cubamessengerapp.activities.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.app.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

import app.contacts.ConfigDao;
import app.media.CommonUtils;
import app.media.SessionManager;
import app.model.CardProfile;

/**
 * In Cuba: registration, a phone change and the first Nauta account, each a mail sent
 * from the user's Nauta account to a relay address (a mail server on loopback in place of Nauta's).
 */
@RunWith(RobolectricTestRunner.class)
public class NautaMailTest {

    /**
     * SMTP server the app sends through during a test.
     */
    private GreenMail mail;
    /**
     * Previous static SMTP host and port, restored in stopMail.
     */
    private String smtpServer;
    private String smtpPort;

    @Before
    public void startMail() throws Exception {
        // Resets first, so settings or a session from an earlier test do not carry over.
        Loopback.resetApp();
        // Port 0 with dynamicPort lets the server choose a free port, which is read back a few
        // lines down.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        // The login and the address are the same string; the refusal test types another password
        // to see the login rejected.
        mail.setUser("juan@nauta.cu", "juan@nauta.cu", "clave");
        smtpServer = AppConfig.DEFAULT_SMTPSERVER;
        smtpPort = AppConfig.DEFAULT_SMTPPORT;
        AppConfig.DEFAULT_SMTPSERVER = "127.0.0.1";
        // AppConfig holds the port as a string, hence valueOf.
        AppConfig.DEFAULT_SMTPPORT = String.valueOf(mail.getSmtp().getPort());
    }

    @After
    public void stopMail() {
        AppConfig.DEFAULT_SMTPSERVER = smtpServer;
        AppConfig.DEFAULT_SMTPPORT = smtpPort;
        mail.stop();
    }

    private static ConfigDao settings() {
        // Settings stored under user id 0, where these tests read back the Nauta and phone values.
        return new ConfigDao(RuntimeEnvironment.getApplication(), 0L);
    }

    /** The one mail sent: from the Nauta account to a relay, with the verification subject. */
    private MimeMessage relayed() throws Exception {
        // Waits up to 5000 ms for one mail and fails the test if none arrives.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("juan@nauta.cu", message.getFrom()[0].toString());
        // The first recipient may be any one of the relay addresses in SMS_EMAILS.
        assertTrue(Arrays.asList(AppConfig.SMS_EMAILS).contains(message.getAllRecipients()[0].toString()));
        assertEquals(AppConfig.VERIFY_SUBJECT, message.getSubject());
        return message;
    }

    /**
     * Opens a new registration screen each time, fills it and presses register; the outcome is
     * read from the dialog that follows.
     */
    private RegisterCubaActivity register(String phone, String email, String password) {
        RegisterCubaActivity screen = Robolectric.buildActivity(RegisterCubaActivity.class).setup().get();
        type(screen, R.id.editPhone, phone);
        type(screen, R.id.editEmail, email);
        type(screen, R.id.editPassword, password);
        click(screen, R.id.buttonRegister);
        return screen;
    }

    /** A user in Cuba as registration leaves the session: phone, Nauta mail and password. */
    private static void cubaUser() throws Exception {
        // A session as registration leaves it: the password and a profile with country code 53,
        // the local number and the Nauta address.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveLogin(new CardProfile("clave",
                new JSONObject().put("country_code", "53").put("phone_number", "51234567").put("email", "juan@nauta.cu")));
        // The full international number is kept in settings, apart from the session's local
        // number.
        settings().putString(config.AppConfig.PREF_PHONE_DATA_NUMBER, "+5351234567");
    }

    @Test
    public void registrationInCubaMailsTheRelayAndSignsIn() throws Exception {
        // The address is typed under nauta.com.cu, yet the sender and the stored user are under
        // nauta.cu, so registration rewrites that domain.
        RegisterCubaActivity screen = register("51234567", "juan@nauta.com.cu", "clave");

        // The confirmation dialog shows +53 followed by the eight digits; accepting it sends the
        // mail.
        answer("+5351234567", DialogInterface.BUTTON_POSITIVE);
        assertTrue(GreenMailUtil.getBody(relayed()).contains("51234567"));
        assertEquals("+5351234567", settings().getString(config.AppConfig.PREF_PHONE_DATA_NUMBER));
        assertEquals("juan@nauta.cu", settings().getString(config.AppConfig.PREF_NAUTA_USER));
        // The Nauta password is stored encrypted, and decrypting it must give back the password
        // typed.
        assertEquals("clave", CommonUtils.decryptDes(settings().getString(AppConfig.CONFIG_NAUTA_PASSWORD)));
        SessionManager session = new SessionManager(screen);
        assertTrue(session.isLoggedIn() && session.isInCuba());
        assertEquals("51234567", session.getUserPhone());
        assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void refusedNautaLoginAndMalformedDataStoreNothing() throws Exception {
        // A wrong password, so the mail server refuses the login and the auth error is shown.
        register("51234567", "juan@nauta.cu", "otra");
        answer(RuntimeEnvironment.getApplication().getString(R.string.ErrorRegisterCubaAuth), DialogInterface.BUTTON_POSITIVE);
        // Four digits are too few for a Cuban number and are refused before any mail.
        register("5123", "juan@nauta.cu", "clave");
        answer(RuntimeEnvironment.getApplication().getString(R.string.BadPhoneNumberCuba), DialogInterface.BUTTON_POSITIVE);
        // An address outside Nauta is refused.
        register("51234567", "juan@gmail.com", "clave");
        answer(RuntimeEnvironment.getApplication().getString(R.string.BadEmailNauta), DialogInterface.BUTTON_POSITIVE);

        // None of the three attempts sent a mail, saved a number or opened a session.
        assertEquals(0, mail.getReceivedMessages().length);
        assertEquals("", settings().getString(config.AppConfig.PREF_PHONE_DATA_NUMBER));
        assertTrue(!new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void phoneChangeInCubaIsVerifiedByMail() throws Exception {
        cubaUser();
        ChangePhoneInCubaActivity screen = Robolectric.buildActivity(ChangePhoneInCubaActivity.class).setup().get();
        type(screen, R.id.editPhone, "1234");
        click(screen, R.id.buttonSave);
        // A four-digit number is refused and nothing is mailed.
        answer(screen.getString(R.string.BadPhoneNumber), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, mail.getReceivedMessages().length);

        type(screen, R.id.editPhone, "52345678");
        click(screen, R.id.buttonSave);

        answer(screen.getString(R.string.PhoneNumberChanged), DialogInterface.BUTTON_POSITIVE);
        // The body carries the new number in full form, with +53 before the eight digits typed.
        assertTrue(GreenMailUtil.getBody(relayed()).contains("+5352345678"));
        assertEquals("+5352345678", settings().getString(config.AppConfig.PREF_PHONE_DATA_NUMBER));
        // The session keeps only the local digits.
        assertEquals("52345678", new SessionManager(screen).getUserPhone());
        // RESULT_OK tells the opening screen that the number changed.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void firstNautaAccountIsRegisteredByMailThenStored() throws Exception {
        cubaUser();
        ConfigureNautaActivity screen = Robolectric.buildActivity(ConfigureNautaActivity.class).setup().get();
        // The user field is filled in from the session's Nauta address.
        assertEquals("juan@nauta.cu", ((android.widget.TextView) screen.findViewById(R.id.editNautaUser)).getText().toString());
        // Checking the box shows an explanation dialog that must be accepted before saving.
        click(screen, R.id.checkBoxEmailInternetFirst);
        answer(screen.getString(R.string.CMEmailInternetFirstDescription), DialogInterface.BUTTON_POSITIVE);
        click(screen, R.id.buttonSave);

        answer(screen.getString(R.string.NautaMailChanged), DialogInterface.BUTTON_POSITIVE);
        assertTrue(GreenMailUtil.getBody(relayed()).contains("0"));
        assertEquals("juan@nauta.cu", settings().getString(config.AppConfig.PREF_NAUTA_USER));
        assertEquals("clave", CommonUtils.decryptDes(settings().getString(AppConfig.CONFIG_NAUTA_PASSWORD)));
        // The checkbox choice is stored as the string 1.
        assertEquals("1", settings().getString(com.welnelin.cubamessengerapp.constants.AppConstants.EMAIL_INTERNET_FIRST_KEY));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Opened again, the screen shows what it saved; unchanged, it closes without a mail
        screen = Robolectric.buildActivity(ConfigureNautaActivity.class).setup().get();
        // The saved choice comes back checked.
        assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.checkBoxEmailInternetFirst)).isChecked());
        click(screen, R.id.buttonSave);
        assertTrue(screen.isFinishing());
        // The count is still the one mail from the first save.
        assertEquals(1, mail.getReceivedMessages().length);
    }
}
