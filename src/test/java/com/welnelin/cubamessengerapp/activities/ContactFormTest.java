/*
 * Tests the contact forms end to end against a local API server: adding from the out-of-Cuba and
 * in-Cuba forms, editing, blocking, unblocking and deleting from the info screen, cropping and
 * uploading a photo, and the checks that refuse a save before or after a request. Setup grants
 * contact access and installs a one-entry phone book. Each test signs in, reaches a form the way
 * the app does through the list or the info screen, and checks the server store and the phone's
 * DAOs. Forms are found from the intents their parent screen started, and confirm() and save()
 * wait for the progress dialog to close or the form to finish.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.PhoneBook;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.activities.ContactsActivityBase.Section;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.contacts.DaoHolder;
import app.media.FileUtils;
import app.media.StoragePaths;
import app.model.CardProfile;
import app.model.Contact;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Runs under Robolectric so the forms, dialogs and started intents can be driven and inspected in
 * the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

    /**
     * The upload is checked to start with these four bytes while crop() writes a JPEG, so the
     * bytes reaching the server are not the cropped file as written.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // One phone book entry, which the in-Cuba form picks from.
        PhoneBook.install(new String[] {"1", "Ana", "+53 5123-4567"});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aContactAddedFromEitherFormIsOnTheServerAndInTheList() throws Exception {
        // Abroad: Cuban cell and landline, typed without +53.
        user = Loopback.signIn(server, "1", "3055550100");
        ContactsActivity list = list();
        ContactFormOutCubaActivity outForm = form(ContactFormOutCubaActivity.class, list);
        type(outForm, R.id.editContactName, "Fidel");
        type(outForm, R.id.editOutCubaContactPhone, "51112222");
        type(outForm, R.id.editOutCubaContactLandline, "78334455");
        save(outForm);
        Store.Contact fidel = serverContact("Fidel");
        // Both numbers are typed without the prefix and saved under country code "53".
        assertEquals(List.of("53", "51112222", "78334455"), List.of(fidel.countryCode, fidel.phoneNumber, fidel.landline));
        Contact saved = (Contact) shadowOf(outForm).getResultIntent().getSerializableExtra("contact");
        // The local row is linked to the server contact by serverId.
        assertEquals(fidel.id, db().contacts.findById(saved.id).serverId);
        // The list opens the chat with the new contact, and lists it.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(outForm).getResultIntent());
        assertEquals(ChatActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ContactsActivityTest.names(list()).contains("Fidel"));

        // In Cuba: an international number, here filled from the phone book, with a photo.
        Loopback.resetApp();
        user = Loopback.signIn(server, "53", "55512345");
        ContactsActivity cubaList = list();
        ContactFormInCubaActivity inForm = form(ContactFormInCubaActivity.class, cubaList);
        // The in-Cuba form hides the out-of-Cuba phone fields.
        assertFalse(inForm.findViewById(R.id.layoutOutCubaPhones).isShown());
        inForm.findViewById(R.id.buttonAddFromPhone).performClick();
        Intent pick = shadowOf(inForm).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.getData());
        // Picking the entry fills the name from the phone book.
        shadowOf(inForm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneBook.pick("+53 5123-4567")));
        assertEquals("Ana", ((EditText) inForm.findViewById(R.id.editContactName)).getText().toString());
        crop(inForm);
        save(inForm);
        Store.Contact ana = serverContact("Ana");
        // "+53 5123-4567" is split into country code "53" and number "51234567", spaces and dash
        // dropped.
        assertEquals(List.of("53", "51234567"), List.of(ana.countryCode, ana.phoneNumber));
        assertArrayEquals(PNG, Arrays.copyOf(ana.photoFile, 4));
        Contact anaHere = db().contacts.findByServerId(ana.id);
        // Locally the number is kept whole as "+5351234567".
        assertEquals("+5351234567", anaHere.phone);
        // Saving with a photo also leaves a thumbnail on the phone.
        assertTrue(FileUtils.isFilePath(StoragePaths.contactMediaThumbPath(app, user.id, anaHere.id)));
        assertTrue(ContactsActivityTest.names(list()).contains("Ana"));
    }

    @Test
    public void editBlockUnblockAndDeleteReachTheServerAndThePhone() throws Exception {
        user = Loopback.signIn(server, "1", "3055550100");
        // The contact already exists on the server and phone, as after a sync.
        Store.Contact eva = storedContact();
        Contact evaHere = db().contacts.findByServerId(eva.id);
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(app, ContactInfoActivity.class).putExtra("contact", evaHere)).setup().get();

        ContactFormOutCubaActivity edit = edit(info);
        type(edit, R.id.editContactName, "Eva María");
        type(edit, R.id.editOutCubaContactLandline, "78001122");
        save(edit);
        // Only the name and landline were typed; the cell number stays as stored.
        assertEquals(List.of("Eva María", "54445555", "78001122"), List.of(eva.name, eva.phoneNumber, eva.landline));
        assertEquals("Eva María", db().contacts.findById(evaHere.id).name);
        // Feeding the edit result back to the info screen, so the next edit opens from an updated
        // screen.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());

        ContactFormOutCubaActivity form = edit(info);
        confirm(form, R.id.buttonBlockContact);
        assertTrue(eva.blocked);
        assertTrue(db().contacts.findById(evaHere.id).blocked);
        // After blocking, the same form shows the unblock button.
        assertTrue(form.findViewById(R.id.buttonUnBlockContact).isShown());
        confirm(form, R.id.buttonUnBlockContact);
        assertFalse(eva.blocked);
        assertFalse(db().contacts.findById(evaHere.id).blocked);

        confirm(form, R.id.buttonDeleteContact);
        assertTrue(eva.deleted);
        // Once the row is gone, findById returns a contact whose id is 0.
        assertEquals(0, db().contacts.findById(evaHere.id).id);
        assertTrue(form.isFinishing());
        // Back on the info screen, which closes as its contact is gone.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aStoredContactsPhotoIsCroppedUploadedAndDeleted() throws Exception {
        user = Loopback.signIn(server, "1", "3055550100");
        Store.Contact eva = storedContact();
        Contact evaHere = db().contacts.findByServerId(eva.id);
        ContactFormOutCubaActivity form = Robolectric.buildActivity(ContactFormOutCubaActivity.class,
                new Intent(app, ContactFormOutCubaActivity.class).putExtra("contact", evaHere)).setup().get();
        crop(form);
        // Waits until the server holds the photo and the form's progress dialog has closed.
        Loopback.waitFor("the upload", () -> eva.photoFile != null && !form.appHelper.isShowing());
        assertArrayEquals(PNG, Arrays.copyOf(eva.photoFile, 4));
        String thumb = StoragePaths.contactMediaThumbPath(app, user.id, evaHere.id);
        assertTrue(FileUtils.isFilePath(thumb));
        // The next sync hands out the photo's path, and the phone downloads it over its thumbnail.
        BaseActivity.lastCheckTime = 0;
        form.runCheckService();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The photo download runs on the AsyncTask pool after the sync, so the wait needs the sync
        // flag clear and the pool idle with an empty queue.
        Loopback.waitFor("the sync and the photo's download", () -> !BaseActivity.checkRunning
                && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // The thumbnail is overwritten with the exact bytes the server holds.
        assertArrayEquals(eva.photoFile, java.nio.file.Files.readAllBytes(new File(thumb).toPath()));
        // Shown as the contact's picture from then on, in place of its initial.
        ContactFormOutCubaActivity again = Robolectric.buildActivity(ContactFormOutCubaActivity.class,
                new Intent(app, ContactFormOutCubaActivity.class).putExtra("contact", evaHere)).setup().get();
        // With a picture, the initial text is empty.
        assertEquals("", ((TextView) again.findViewById(R.id.textContactInitialAdd)).getText().toString());

        // The photo is deleted from the form opened first; the server's photo and the local
        // thumbnail must both go.
        confirm(form, R.id.textContactImageDelete);
        assertNull(eva.photoFile);
        assertEquals("", eva.photo);
        assertFalse(new File(thumb).exists());
    }

    @Test
    public void aFormRefusesAnEmptyOrMalformedNumberBeforeAnyRequestAndShowsTheServersRefusal() throws Exception {
        user = Loopback.signIn(server, "1", "3055550100");
        ContactFormOutCubaActivity outForm = form(ContactFormOutCubaActivity.class, list());
        // The checks run in order: an empty name is reported before any number check.
        outForm.findViewById(R.id.buttonSaveContact).performClick();
        assertEquals(R.string.ErrorNameEmpty, alert());
        type(outForm, R.id.editContactName, "Fidel");
        outForm.findViewById(R.id.buttonSaveContact).performClick();
        // A name with no number gives BadPhoneNumber.
        assertEquals(R.string.BadPhoneNumber, alert());
        type(outForm, R.id.editOutCubaContactPhone, "1234");
        outForm.findViewById(R.id.buttonSaveContact).performClick();
        // "1234" is too short for a cell number and gives BadPhoneNumberCell.
        assertEquals(R.string.BadPhoneNumberCell, alert());
        // None of these refusals sent a request.
        assertTrue(server.store.contacts.isEmpty());

        Store.Contact eva = storedContact(); // the server already has this number
        type(outForm, R.id.editOutCubaContactPhone, "54445555");
        outForm.findViewById(R.id.buttonSaveContact).performClick();
        Loopback.waitFor("the server's answer", () -> !outForm.appHelper.isShowing());
        // The server's refusal for a duplicate number is shown as its own text.
        assertEquals("Ya tienes un contacto con ese número.", message());
        // Still only the stored contact on the server.
        assertEquals(1, server.store.contacts.size());

        Loopback.resetApp();
        user = Loopback.signIn(server, "53", "55512345");
        ContactFormInCubaActivity inForm = form(ContactFormInCubaActivity.class, list());
        type(inForm, R.id.editContactName, "Gina");
        type(inForm, R.id.editInCubaContactPhone, "+53 123");
        inForm.findViewById(R.id.buttonSaveContact).performClick();
        // "+53 123" in the in-Cuba form gives BadPhoneNumberCuba.
        assertEquals(R.string.BadPhoneNumberCuba, alert());
        type(inForm, R.id.editInCubaContactPhone, "");
        inForm.findViewById(R.id.buttonSaveContact).performClick();
        // An empty number there gives a different alert, the PossibleBadPhoneNumber format filled
        // with the empty number.
        assertEquals(app.getString(R.string.PossibleBadPhoneNumber, ""), message());
        assertEquals(1, server.store.contacts.size());
    }

    private DaoHolder db() {
        // DAOs for the account of the current profile, read again each call so they follow a new
        // sign-in.
        return new DaoHolder(app, CardProfile.getInstance(app).accountId);
    }

    private ContactsActivity list() {
        // The list opened on its contacts section, where the add-contact row is.
        Intent intent = new Intent(app, ContactsActivity.class).putExtra(ContactsActivityBase.TYPE_EXTRA, Section.CONTACTS);
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    /** Taps the list's "add contact" button and opens the form it starts. */
    private <T extends Activity> T form(Class<T> type, ContactsActivity list) {
        // Clicks the first child of every row whose texts contain the add-contact label.
        for (View row : ContactsActivityTest.rows(list)) {
            if (ContactsActivityTest.texts(row).contains(app.getString(R.string.AddContact))) {
                ((android.view.ViewGroup) row).getChildAt(0).performClick();
            }
        }
        // Peeked, not taken, so the caller can still get this intent from the list afterwards.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        // The form must be the one for the signed-in region.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps edit on the info screen and opens the form it starts. */
    private ContactFormOutCubaActivity edit(ContactInfoActivity info) {
        info.findViewById(R.id.layoutContactName).performClick();
        // Also peeked, so the info screen's queue still holds the edit intent for the result sent
        // back later.
        Intent intent = shadowOf(info).peekNextStartedActivity();
        return Robolectric.buildActivity(ContactFormOutCubaActivity.class, intent).setup().get();
    }

    /** A contact on the server and on the phone, as a sync leaves it. */
    private Store.Contact storedContact() {
        Store.Contact eva = new Store.Contact();
        eva.id = server.store.nextId();
        eva.ownerId = user.id;
        eva.name = "Eva";
        eva.countryCode = "53";
        eva.phoneNumber = "54445555";
        server.store.contacts.put(eva.id, eva);
        Contact here = new Contact();
        here.name = "Eva";
        here.phone = "+5354445555";
        here.serverId = eva.id;
        db().contacts.insertContact(here);
        return eva;
    }

    private Store.Contact serverContact(String name) {
        // Filtering by owner keeps contacts of an earlier sign-in in the same store from matching.
        return server.store.contacts.values().stream().filter(c -> c.name.equals(name) && c.ownerId == user.id)
                .findFirst().orElseThrow(() -> new AssertionError(name + " not on the server"));
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void save(Activity form) {
        form.findViewById(R.id.buttonSaveContact).performClick();
        // A save counts as done only when the form finishes; a refusal would leave this wait
        // unmet.
        Loopback.waitFor("the save", form::isFinishing);
    }

    /** Taps the photo, checks that the cropper starts, and answers it with a cropped image. */
    private void crop(ContactEditActivity form) throws Exception {
        form.findViewById(R.id.textSelectContactImage).performClick();
        Intent cropper = shadowOf(form).getNextStartedActivity();
        // Only the cropper's class is checked; it is never actually run.
        assertEquals("com.canhub.cropper.CropImageActivity", cropper.getComponent().getClassName());
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The image is written to the contact media path for id 0 and the result carries no data,
        // so this file is the only image the form gets.
        try (FileOutputStream out = new FileOutputStream(StoragePaths.contactMediaPath(app, user.id, 0))) {
            image.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        shadowOf(form).receiveResult(cropper, Activity.RESULT_OK, new Intent());
    }

    /** Taps button, confirms its dialog and waits for the server's answer. */
    private static void confirm(BaseActivity form, int button) {
        form.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The progress dialog closing marks the server's answer as handled.
        Loopback.waitFor("the server's answer", () -> !form.appHelper.isShowing());
    }

    private String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** The string resource the latest alert shows. */
    private int alert() {
        // Maps the latest alert text back to one of the four validation strings, throwing with the
        // text when none match.
        String text = message();
        for (int id : new int[] {R.string.ErrorNameEmpty, R.string.BadPhoneNumber, R.string.BadPhoneNumberCell,
                R.string.BadPhoneNumberCuba}) {
            if (app.getString(id).equals(text)) {
                return id;
            }
        }
        throw new AssertionError(text);
    }
}
