/*
 * Drives SettingsActivity and the screens it opens against the local API server, signed in as an
 * account with country code 1, and checks each change both on the server account and back on the
 * settings screen after a pause and resume. follow builds whatever activity the previous screen
 * last started, from its intent; find skips loading dialogs and closed ones; confirm presses the
 * positive button and idles the main looper so its listener runs. find, dialog and message are
 * static because ProfileErrorsTest uses them too.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.canhub.cropper.CropImageActivity;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.media.CommonUtils;
import app.media.LoadingDialog;
import app.media.StoragePaths;
import app.media.SessionManager;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings screen and the screens it opens: each change reaches the API stand-in and shows on
 * the settings screen when the user is back on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private ApiServer server;
    private Store.User account;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        // Signed-in server account whose fields each test reads after the screens act.
        account = Loopback.signIn(server, "1", "3055550100");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void croppedPhotoIsUploadedShownAndDeleted() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ImageView photo = settings.findViewById(R.id.userPhoto);
        photo.performClick();
        // The photo tap starts the cropper for a result; that request code comes back with the
        // result below.
        ShadowActivity.IntentForResult crop = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(203, crop.requestCode);

        // The cropper writes the picked, cropped image where it was told to.
        try (FileOutputStream out = new FileOutputStream(StoragePaths.contactFilePath(settings, 0))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK makes the screen take that file and upload it.
        shadowOf(settings).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The upload is done once the server account holds the file bytes.
        Loopback.waitFor("the photo uploaded", () -> account.photoFile != null);
        String thumb = StoragePaths.contactFileThumbPath(settings, account.id);
        Loopback.waitFor("the photo shown", () -> new File(thumb).exists());
        // The stored bytes are sniffed as PNG, so the upload kept the format.
        assertEquals("image/png", java.net.URLConnection.guessContentTypeFromStream(
                new java.io.ByteArrayInputStream(account.photoFile)));
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        photo.performClick();   // the photo's menu now offers "remove"
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the popup menu is the remove entry.
        menu.performItemClick(menu.getChildAt(1), 1, menu.getAdapter().getItemId(1));
        confirm();
        Loopback.waitFor("the photo deleted", () -> account.photoFile == null);
        Loopback.waitFor("the photo removed", () -> !new File(thumb).exists());
        assertEquals("", account.photo);
        // The image falls back to the default contact drawable.
        assertEquals(R.drawable.default_contact, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nameChangeReachesServerAndShowsOnSettings() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.textNameValue).performClick();
        ChangeNameActivity screen = (ChangeNameActivity) follow(settings.get());
        ((TextView) screen.findViewById(R.id.editName)).setText("  Ana Pérez ");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.buttonSave).performClick();
        Loopback.waitFor("the name saved", screen::isFinishing);

        assertEquals("Ana Pérez", account.name);
        assertTrue(account.sendSms);
        // Pause and resume make the settings screen show the new values.
        settings.pause().resume();
        assertEquals("Ana Pérez", text(settings.get(), R.id.textNameValue));
    }

    @Test
    public void emailChangeIsVerifiedWithTheMailedCodeAndAWrongCodeIsRefused() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.textEmailValue).performClick();
        ChangeEmailActivity change = (ChangeEmailActivity) follow(settings.get());
        ((TextView) change.findViewById(R.id.editEmail)).setText("ana@example.com");
        ((CheckBox) change.findViewById(R.id.checkBox)).setChecked(true);
        change.findViewById(R.id.buttonSave).performClick();
        Loopback.waitFor("the address saved", () -> !server.store.mailLog.isEmpty());
        Loopback.waitFor("the dialog", () -> find() != null);
        assertEquals("ana@example.com", account.email);
        assertTrue(account.emailPromo);
        // The address is saved but stays unverified until the code is entered.
        assertFalse(account.emailVerified);
        confirm();
        // Confirming opens the verify screen and finishes the change screen.
        VerifyEmailActivity verify = (VerifyEmailActivity) follow(change);
        assertTrue(change.isFinishing());

        verify.findViewById(R.id.textSendNewCode).performClick();   // mail it again
        // The second log entry is the resent code used below.
        Loopback.waitFor("the code mailed again", () -> server.store.mailLog.size() == 2);
        Loopback.waitFor("the dialog", () -> find() != null);
        dialog().dismiss();
        String code = server.store.mailLog.get(1).code;
        // Picks a code that differs from the mailed one.
        String wrong = code.equals("0000") ? "1111" : "0000";
        ((TextView) verify.findViewById(R.id.editVerifyCode)).setText(wrong);
        verify.findViewById(R.id.buttonVerifyCode).performClick();
        // Read right after the click with no wait.
        assertEquals(verify.getString(R.string.VerifyPhoneBad), message(dialog()));
        assertFalse(account.emailVerified);
        dialog().dismiss();
        ((TextView) verify.findViewById(R.id.editVerifyCode)).setText(code);
        verify.findViewById(R.id.buttonVerifyCode).performClick();
        Loopback.waitFor("the address verified", () -> account.emailVerified);
        Loopback.waitFor("the dialog", () -> find() != null);
        confirm();
        assertTrue(verify.isFinishing());

        settings.pause().resume();
        assertEquals("ana@example.com", text(settings.get(), R.id.textEmailValue));
        // A verified address shows its header in this color.
        assertEquals(settings.get().getColor(R.color.cardview_dark_background),
                ((TextView) settings.get().findViewById(R.id.emailTextHeader)).getCurrentTextColor());
    }

    @Test
    public void promoChoiceReachesServer() throws Exception {
        account.email = "ana@example.com";
        account.emailVerified = true;
        // Signs in again after the account was changed.
        Loopback.signIn(server, "1", "3055550100");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // What a sync keeps for a verified address (SyncTask).
        settings.get().dbManager.config.putString(AppConfig.PREF_EMAIL_VERIFY_CODE,
                CommonUtils.makeTrimmedCode("ana@example.com"));
        settings.get().findViewById(R.id.textEmailValue).performClick();
        ChangeEmailActivity change = (ChangeEmailActivity) follow(settings.get());
        ((CheckBox) change.findViewById(R.id.checkBox)).setChecked(true);
        // Only the promo box changes and the address is already verified, so no code is mailed.
        change.findViewById(R.id.buttonSave).performClick();
        Loopback.waitFor("the choice saved", () -> account.emailPromo);
        Loopback.waitFor("the dialog", () -> find() != null);
        confirm();
        assertTrue(change.isFinishing());
        // The settings screen's own user object reflects the choice without a resume.
        assertTrue(settings.get().user.emailPromo);
        assertTrue(server.store.mailLog.isEmpty());
    }

    @Test
    public void phoneChangeWithSmsCodeReachesServerAndShowsOnSettings() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.textPhoneValue).performClick();
        ChangePhoneActivity change = (ChangePhoneActivity) follow(settings.get());
        // The country list loads asynchronously; the code field shows +1 once it has.
        Loopback.waitFor("the countries", () -> text(change, R.id.countryCode).equals("+1"));
        ((TextView) change.findViewById(R.id.phoneNumber)).setText("3055550199");
        change.findViewById(R.id.buttonLogin).performClick();
        // lastSmsCode stays empty until a code is sent for that full number.
        Loopback.waitFor("the code sent", () -> !server.store.lastSmsCode("+13055550199").isEmpty());
        Loopback.waitFor("the verify screen", change::isFinishing);
        ChangePhoneVerifyActivity verify = (ChangePhoneVerifyActivity) follow(change);
        ((TextView) verify.findViewById(R.id.smsCode)).setText(server.store.lastSmsCode("+13055550199"));
        verify.findViewById(R.id.buttonLogin).performClick();
        Loopback.waitFor("the number changed", verify::isFinishing);

        assertEquals("3055550199", account.phoneNumber);
        // The server finds the same account under the new number.
        assertEquals(account, server.store.userByPhone("1", "3055550199"));
        assertEquals("3055550199", SessionManager.getInstance(verify).getUserPhone());
        settings.pause().resume();
        // The settings screen shows the number as +1 305-555-0199.
        assertEquals("+1 305-555-0199", text(settings.get(), R.id.textPhoneValue));
    }

    @Test
    public void logoutClearsSessionAndReturnsToLogin() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.textLogout).performClick();
        confirm();
        Loopback.waitFor("the login screen", settings::isFinishing);

        // Logging out removed every token of the account on the server.
        assertTrue(account.tokens.isEmpty());
        assertFalse(SessionManager.getInstance(settings).isLoggedIn());
        assertEquals("", SessionManager.getInstance(settings).getAuthToken());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen gets a logout flag and, built from that intent, stays open.
        assertTrue(next.getBooleanExtra("logout", false));
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void informationShowsTheVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.textInformation).performClick();
        Activity info = follow(settings);
        assertEquals("11.13", text(info, R.id.textVersionValue));
        assertEquals("[Build 127]", text(info, R.id.textVersionCode));
    }

    /** Starts the activity the screen last started, with its intent. */
    static Activity follow(Activity from) {
        // Fails the test if the screen started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The last dialog showing that is not the progress dialog. */
    static AlertDialog dialog() {
        AlertDialog found = find();
        assertNotNull("no dialog shown", found);
        return found;
    }

    static AlertDialog find() {
        // Goes through every dialog shown so far and keeps the last one that matches; returns null
        // when none does.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Loading dialogs and dialogs no longer showing are skipped.
            if (d instanceof AlertDialog && !(d instanceof LoadingDialog) && d.isShowing()) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }

    /** Presses the dialog's positive button (its listener runs from the main looper). */
    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the button's listener would not have run when confirm returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        // valueOf turns a null message into the text null rather than throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
