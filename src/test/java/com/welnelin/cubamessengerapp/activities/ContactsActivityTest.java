/*
 * Tests the contacts screen, which opens in one of several sections (contacts, messages,
 * recharges, nautas, calls) and lists saved contacts together with phone book entries that fit
 * that section. setUp signs in a user with country code 1, fills a fake phone book and saves Eva
 * in the local database. Helpers build the screen through a Robolectric controller, wait for the
 * phone book read that runs when the permission is granted, lay out the RecyclerView, and read
 * names and texts from its rows. The permission tests follow the dialog, system prompt, declined
 * flag and settings round trip, and check when the phone book rows appear.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.contacts.DaoHolder;
import app.media.SessionManager;
import app.model.CardProfile;
import app.model.Contact;
import app.model.Message;
import stubs.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Contact eva;
    private DaoHolder db;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        Loopback.signIn(server, "1", "3055550100");
        // Four entries: two Cuban mobiles in different formats, a nauta address and a US number.
        // Each section keeps only some of them.
        PhoneBook.install(new String[] {"1", "Ana", "+53 5123-4567"}, new String[] {"2", "Beto", "52223333"},
                new String[] {"3", "Carla", "carla@nauta.cu"}, new String[] {"4", "Dora", "+1 305 555 0199"});
        // A contact saved before (by the contact form or a sync).
        eva = new Contact();
        eva.name = "Eva";
        eva.phone = "+5354445555";
        // Gives Eva a server id, as a synced contact would have.
        eva.serverId = 7;
        db = new DaoHolder(app, CardProfile.getInstance(app).accountId);
        db.contacts.insertContact(eva);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sectionsListSavedAndPhoneBookContactsAndRowsOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        // Ana and Beto qualify as Cuban: Ana has +53, and Beto's 8 digits get +53 added. Carla, an
        // address, and Dora, a +1 number, are left out.
        ContactsActivity contacts = open(Section.CONTACTS);
        // A user abroad gets the Cuban numbers of the phone book, the 8-digit one with +53.
        assertEquals(List.of("Eva", "Ana", "Beto"), names(contacts));
        Intent info = click(contacts, "Eva");
        assertEquals(ContactInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(eva.id, ((Contact) info.getSerializableExtra("contact")).id);
        Intent phoneBookInfo = click(contacts, "Beto");
        // Beto's phone book number "52223333" reaches the next screen normalized to "+5352223333".
        assertEquals("+5352223333", ((Contact) phoneBookInfo.getSerializableExtra("contact")).phone);

        Intent chat = click(open(Section.MESSAGES), "Eva");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(eva.id, ((Contact) chat.getSerializableExtra("contact")).id);

        Intent recharge = click(open(Section.RECHARGES), "Ana");
        assertEquals(WebViewActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(WebViewActivity.WebViewType.RECHARGE_CONTACT, recharge.getSerializableExtra(WebViewActivity.typeExtra));
        // "+53 5123-4567" loses its spaces and dash on its way to the recharge page.
        assertEquals("+5351234567", ((Contact) recharge.getSerializableExtra(WebViewActivity.contactExtra)).phone);

        ContactsActivity nautas = open(Section.NAUTAS);
        assertEquals(List.of("Carla"), names(nautas));
        Intent nauta = click(nautas, "Carla");
        assertEquals(WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA, nauta.getSerializableExtra(WebViewActivity.typeExtra));
        assertEquals("carla@nauta.com.cu", ((Contact) nauta.getSerializableExtra(WebViewActivity.contactExtra)).phone);

        // A call balance is set before the calls section is opened, and tapping Beto then starts
        // CallingActivity with his number.
        SessionManager.getInstance(app).setBalanceCall(120); // call balance, as a sync stores it
        Intent call = click(open(Section.CALLS), "Beto");
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+5352223333", call.getStringExtra("phone"));

        // A number with the country code but no '+' is Cuban too, and its repeated row shows once.
        ContactsActivityBase.clearContacts();
        PhoneBook.install(new String[] {"1", "Ana", "5351234567"}, new String[] {"1", "Ana", "5351234567"});
        ContactsActivity recharges = open(Section.RECHARGES);
        assertEquals(List.of("Eva", "Ana"), names(recharges));
        assertEquals("+5351234567", ((Contact) click(recharges, "Ana").getSerializableExtra(WebViewActivity.contactExtra)).phone);
    }

    @Test
    public void searchNarrowsTheListByNamePhoneAndMessageText() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Message message = new Message();
        message.contact = eva;
        message.text = "Nos vemos el domingo";
        message.date = System.currentTimeMillis();
        db.messages.insertMessage(message);
        ContactsActivity contacts = open(Section.CONTACTS);
        EditText search = contacts.findViewById(R.id.searchInput);
        search.setText("be");
        assertEquals(List.of("Beto"), names(contacts));
        // Digits match inside a formatted number: "5123" finds Ana's "+53 5123-4567".
        search.setText("5123");
        assertEquals(List.of("Ana"), names(contacts));
        search.setText("domingo");
        // Message text is not searched in the contacts section, so Eva's message does not match
        // here.
        assertEquals(List.of(), names(contacts));
        search.setText("");
        assertEquals(List.of("Eva", "Ana", "Beto"), names(contacts));

        ContactsActivity messages = open(Section.MESSAGES);
        ((EditText) messages.findViewById(R.id.searchInput)).setText("domingo");
        assertEquals(List.of("Eva"), names(messages));
        // Index 1 counts every row, including any row without a contact initial, which names()
        // skips. The matching message shows quoted, with a trailing space.
        assertTrue(texts(rows(messages).get(1)).contains("\"Nos vemos el domingo\" "));
    }

    @Test
    public void searchTypedBeforeThePermissionStillFiltersThePhoneBookOnceRead() {
        ContactsActivity contacts = open(Section.CONTACTS);
        ((EditText) contacts.findViewById(R.id.searchInput)).setText("be");
        // Waits until a first background check has run and finished before granting the
        // permission, so the phone book is read after that check.
        Loopback.waitFor("the first sync", () -> BaseActivity.lastCheckTime > 0 && !BaseActivity.checkRunning);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Request code 1 is the code the screen uses when it asks for the contacts permission, as
        // the next test asserts.
        contacts.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Loopback.waitFor("the phone book rows", () -> !names(contacts).isEmpty());
        assertEquals(List.of("Beto"), names(contacts));
    }

    @Test
    public void phoneBookIsReadOnceThePermissionIsGrantedAndNotNowIsRemembered() throws Exception {
        ContactsActivity contacts = open(Section.CONTACTS);
        assertEquals(List.of("Eva"), names(contacts));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Permissions_CONTACTS_MESSAGE), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The system prompt is awaited rather than checked at once, because the request is made
        // after the dialog's button.
        Loopback.waitFor("the system prompt", () -> shadowOf(contacts).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(contacts).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Waits for three names because the phone book rows are added after the permission result
        // returns.
        Loopback.waitFor("the phone book rows", () -> names(contacts).size() == 3);
        assertEquals(List.of("Eva", "Ana", "Beto"), names(contacts));

        // Declined: the next list asks only for notifications, and reads nothing.
        Loopback.resetApp();
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        open(Section.CONTACTS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button sets a flag the screen keeps; the next screen opened in this process
        // reads it and does not ask for contacts again.
        Loopback.waitFor("the dialog to close", () -> ContactsActivityBase.contactsPermissionDeclined);
        ActivityController<ContactsActivity> screen = screen(Section.CONTACTS);
        ContactsActivity again = screen.get();
        AlertDialog notifications = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.Permissions_NOTIFICATION_MESSAGE), shadowOf(notifications).getMessage().toString());
        // Without the permission only the saved contact is listed.
        assertEquals(List.of("Eva"), names(again));

        // The list's permission row explains and opens the app's settings; back from there with
        // the permission, the phone book is read.
        for (View row : rows(again)) {
            if (texts(row).contains(app.getString(R.string.Permissions))) {
                ((ViewGroup) row).getChildAt(1).performClick();
            }
        }
        // The tap shows a dialog. The settings screen is awaited only after that dialog is
        // dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        Loopback.waitFor("the settings screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        screen.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered while the screen is stopped, with the permission granted
        // meanwhile. Resuming then leads to the phone book being read.
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        screen.restart().start().resume();
        Loopback.waitFor("the phone book rows", () -> names(again).size() == 3);
        assertEquals(List.of("Eva", "Ana", "Beto"), names(again));
    }

    private ContactsActivity open(Section section) {
        return screen(section).get();
    }

    private ActivityController<ContactsActivity> screen(Section section) {
        Intent intent = new Intent(app, ContactsActivity.class).putExtra(ContactsActivityBase.TYPE_EXTRA, section);
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class, intent).setup();
        ContactsActivity activity = screen.get();
        // When the permission is already granted, waits for the shared CONTACTS list to fill
        // whatever section was opened, so the sections built from it have phone book entries.
        if (activity.permissionGranted) {
            Loopback.waitFor("the phone book to be read", () -> ContactsActivityBase.getContacts(Section.CONTACTS).size() > 0);
        }
        return screen;
    }

    /** The names shown in the list's contact rows (after the avatar letter), in order. */
    static List<String> names(ContactsActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView initial = row.findViewById(R.id.textContactInitial);
            if (initial != null) {
                List<String> texts = texts(row);
                // With a letter in the avatar, the name is the row's second text; with an empty
                // avatar, it is the first.
                names.add(texts.get(initial.getText().length() > 0 ? 1 : 0));
            }
        }
        return names;
    }

    static List<View> rows(ContactsActivity activity) {
        // The condition is already true, so this wait holds on no state of its own.
        Loopback.waitFor("the list", () -> true);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring 1080 by 20000 pixels and laying out at that size makes the RecyclerView create
        // child views for every row, not only those a real screen would fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth first, skipping hidden and empty TextViews, so the result lists
        // only what the user sees, in layout order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the row showing name and returns the screen it starts. */
    static Intent click(ContactsActivity activity, String name) {
        for (View row : rows(activity)) {
            // Matches a whole text exactly, not a part, and taps the first row that has it.
            if (texts(row).contains(name)) {
                row.performClick();
                Intent next = shadowOf(activity).getNextStartedActivity();
                assertNotNull("nothing started from " + name, next);
                return next;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
