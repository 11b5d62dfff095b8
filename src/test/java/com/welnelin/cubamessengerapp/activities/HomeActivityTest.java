/*
 * Tests the home screen of a signed-in user, reached as the app reaches it: LoginActivity starts
 * HomeActivity, and the test builds that activity from the same intent. Each test first seeds the
 * loopback server's store (contacts, files, a banner, home actions) or the device side (local
 * contacts, a fake phone book provider, permissions). It then waits until the home screen shows
 * what the server or device supplied, and checks the intents started from the drawer, the banner,
 * the actions and the contact rows. Along the way it checks side effects on the server and in
 * local storage: the push token error, the action image file, the profile thumbnail and the upload
 * of Cuban contacts.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import app.contacts.DaoHolder;
import app.media.CommonUtils;
import app.media.SessionManager;
import app.media.StoragePaths;
import app.model.Contact;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen as the app opens it for a signed-in user: LoginActivity's auto-login. */
    private HomeActivity openHome() {
        // Building LoginActivity with a signed-in user makes it start HomeActivity directly; the
        // assertion fails if it starts anything else.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    private Store.Contact addContact(Store.User owner, String name, String countryCode, String phoneNumber) {
        Store.Contact contact = new Store.Contact();
        contact.id = server.store.nextId();
        contact.ownerId = owner.id;
        contact.name = name;
        contact.countryCode = countryCode;
        contact.phoneNumber = phoneNumber;
        server.store.contacts.put(contact.id, contact);
        return contact;
    }

    private static boolean shows(View view, String text) {
        // A matching TextView that is hidden gives false, and the search moves on to its siblings,
        // so a visible copy elsewhere still counts.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A 4 by 4 RGB image encoded as PNG bytes, enough for the app to download and store as an
     * image.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private Intent drawer(HomeActivity home, int item) {
        // Triggers the drawer item as if selected, then returns the screen it started, or null if
        // none was started.
        home.binding.navigationView.getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeListsSyncedContactsAndOpensScreensFromDrawer() throws Exception {
        Store.User me = Loopback.signIn(server, "1", "5550100");
        addContact(me, "Ana Pérez", "53", "55512345");
        // Saves a stored notification before opening home, so the toolbar icon asserted below is
        // visible.
        SessionManager.getInstance(RuntimeEnvironment.getApplication()).saveNotification("<b>Aviso</b>", 0);

        HomeActivity home = openHome();
        Loopback.waitFor("the synced contact on the home screen",
                () -> shows(home.binding.recentContacts, "Ana Pérez"));
        // Firebase has no real settings here, so the app reports why it has no push token.
        Loopback.waitFor("the push token error on the server", () -> !me.pushTokenError.isEmpty());

        Intent contacts = drawer(home, R.id.nav_contacts);
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(ContactsActivityBase.Section.CONTACTS,
                contacts.getSerializableExtra(ContactsActivityBase.TYPE_EXTRA));
        assertEquals(SettingsActivity.class.getName(), drawer(home, R.id.nav_settings).getComponent().getClassName());
        assertEquals(InformationActivity.class.getName(), drawer(home, R.id.nav_info).getComponent().getClassName());

        // The stored notification shows as the toolbar icon; a tap shows it.
        assertEquals(View.VISIBLE, home.binding.toolbarNotification.getVisibility());
        home.binding.toolbarNotification.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void promoBannerHomeActionsAndProfilePhotoComeFromTheServer() throws Exception {
        Store.User me = Loopback.signIn(server, "1", "5550100");
        server.store.files.put("promo.png", png());
        server.store.files.put("me.png", png());
        me.photo = "/files?name=me.png";
        Store.Banner banner = new Store.Banner();
        banner.image = "/files?name=promo.png";
        banner.url = "https://www.app-service.example/promo";
        banner.urlTitle = "Oferta";
        server.store.banners.put("home", banner);
        server.store.homeActions.add(new Store.HomeAction("/files?name=promo.png", "Portal", "https://www.app-service.example/portal"));

        HomeActivity home = openHome();
        // The banner image's tag is "0" until the banner loads, so the wait ends when the tag
        // changes.
        Loopback.waitFor("the promo banner", () -> !"0".equals(home.binding.promoImage.getTag().toString()));
        home.binding.cardView.performClick();
        Intent promo = shadowOf(home).getNextStartedActivity();
        assertEquals(banner.url, promo.getStringExtra("url"));
        assertEquals("Oferta", promo.getStringExtra("title"));

        // Three app actions and the server's own: one row of four.
        Loopback.waitFor("the fourth home action", () -> home.findViewById(R.id.homeAction_1_4).isShown());
        assertEquals("Portal", ((TextView) home.findViewById(R.id.homeActionText_1_4)).getText().toString());
        // The action image is cached under a file named by the digest of its full https URL on
        // this server, plus ".png".
        File actionImage = StoragePaths.fileFor(home, AppConfig.HOME_ACTIONS_FOLDER
                + CommonUtils.digestString("https://" + server.host() + "/files?name=promo.png") + ".png");
        Loopback.waitFor("the action's image", () -> actionImage.length() > 0);
        home.findViewById(R.id.homeAction_1_4).performClick();
        assertEquals("https://www.app-service.example/portal", shadowOf(home).getNextStartedActivity().getStringExtra("url"));
        // Action 1_3, one of the app's own actions, opens the contacts screen in the messages
        // section.
        home.findViewById(R.id.homeAction_1_3).performClick();
        assertEquals(ContactsActivityBase.Section.MESSAGES,
                shadowOf(home).getNextStartedActivity().getSerializableExtra(ContactsActivityBase.TYPE_EXTRA));

        File photo = new File(StoragePaths.contactFileThumbPath(home, me.id));
        // The profile photo download writes the user's thumbnail file and leaves the profile photo
        // preference empty; both are awaited.
        Loopback.waitFor("the profile photo", () -> photo.length() > 0
                && home.dbManager.config.getString(AppConfig.PREF_PROFILE_PHOTO).isEmpty());
    }

    /** The phone book of the device: one person with a Cuban mobile number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and MatrixCursor requires each row to have
            // one value per column, so these rows fit one-column and four-column queries.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                // The contact list has a single contact, id "7".
                cursor.addRow(new Object[] {"7"});
            } else if ("7".equals(args[0])) {
                // Any other query whose first selection argument is "7" gets Marta's name, her
                // number given twice and a null.
                cursor.addRow(new Object[] {"Marta", "+53 5 5566677", "+53 5 5566677", null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void withoutActivityHomeShowsThePhoneBook() throws Exception {
        Loopback.signIn(server, "1", "5550100");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registers the fake provider under the contacts authority, so the app's phone book
        // queries reach PhoneBook.
        Robolectric.buildContentProvider(PhoneBook.class).create(info);

        HomeActivity home = openHome();
        Loopback.waitFor("the phone book contact", () -> shows(home.binding.recentContacts, "Marta"));
        // Marta is the first and only recent contact, and the tap goes on her row's rootLayout.
        home.binding.recentContacts.getChildAt(0).findViewById(R.id.rootLayout).performClick();
        Intent info2 = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), info2.getComponent().getClassName());
        // "+53 5 5566677" from the phone book reaches the info screen as "+5355566677".
        assertEquals("+5355566677", ((Contact) info2.getSerializableExtra("contact")).phone);
    }

    @Test
    public void userInCubaUploadsLocalContactsOnce() throws Exception {
        Store.User me = Loopback.signIn(server, "53", "55500001");
        // A contact kept on the device before the account had a token.
        Contact local = new Contact();
        local.name = "Luis";
        local.phone = "+5355544433";
        // The database here is opened with the server user's id, and the contact has no server id
        // yet.
        new DaoHolder(RuntimeEnvironment.getApplication(), me.id).contacts.insertContact(local);

        HomeActivity home = openHome();
        Loopback.waitFor("the upload", () -> home.dbManager.config.getBoolean(AppConfig.PREF_CUBA_CONTACTS_SYNCED));
        Store.Contact uploaded = null;
        for (Store.Contact contact : server.store.contacts.values()) {
            // The local "+5355544433" is uploaded as the national number "55544433" under this
            // user.
            if (contact.ownerId == me.id && contact.phoneNumber.equals("55544433")) {
                uploaded = contact;
            }
        }
        assertEquals("Luis", uploaded.name);
        // After the upload, the local contact holds the server's id for it.
        assertEquals(uploaded.id, home.dbManager.contacts.findByPhone("+5355544433").serverId);
        // In Cuba the portal replaces recharges and transactions in the drawer.
        Intent portal = drawer(home, R.id.nav_portal);
        // The portal URL includes the user's first token.
        assertEquals(String.format(AppConfig.PORTAL_URL, me.tokens.get(0)), portal.getStringExtra("url"));
        assertNotEquals(View.VISIBLE, home.binding.homeTransactions.getVisibility());
    }
}
