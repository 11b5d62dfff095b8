/*
 * Drives MainActivity end to end against a local API server that each test starts and stops,
 * pointing the static AppConfig.API_URL at it and restoring the old value afterwards. storedUser
 * creates a server account, signs it in and writes one contact with a message, a call and a
 * recharge into that user's database, so each tab has one row to check. The tests then chain the
 * helpers: pick a tab, wait for its first row, click it and read the intent it started. The last
 * test walks the mail login, runs the check service while the screen is in the background, and
 * checks that the session survives the return.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnelin.cubamessengerapp.CheckService;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.helpers.SessionManager;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.DaoHolder;
import app.model.RechargeRecord;
import app.model.Contact;
import app.model.CallRecord;
import app.model.Message;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The legacy main screen's tabs show what the app has stored and their rows and buttons open
 * their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Local API server, started before and stopped after each test.
     */
    private ApiServer server;
    /**
     * The static API_URL as it was before the test, put back in stopServer so later tests see the
     * original value.
     */
    private String apiUrl;

    @Before
    public void startServer() throws Exception {
        server = Loopback.startApi();
        // Saved first because the next line overwrites a static field that every test in the
        // process shares.
        apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        // Sends the app's requests over https to the host the local server reports, keeping the
        // api/api.php path.
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = "https://" + server.host() + "/api/api.php";
    }

    @After
    public void stopServer() {
        // Restored before the server stops, so nothing is left pointing at a stopped host.
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = apiUrl;
        server.stop();
    }

    /** A user outside Cuba with a contact, a message, a call and a recharge stored on the device. */
    static Store.User storedUser(ApiServer server, int reliable2) throws Exception {
        // Country code and number are passed separately; signIn below uses the same pair, so the
        // session belongs to this account.
        Store.User user = server.store.addUser("34", "612345678");
        user.email = "ana@example.com";
        user.balance = 12.5;
        // Taken from the caller: the first test passes 1 and uses the recharges tab, the second
        // passes 0 and expects the balance tab in its place.
        user.reliable2 = reliable2;
        // Signs in before the database is opened, because the DaoHolder is keyed by this user's
        // id.
        Loopback.signIn(server, "34", "612345678");
        DaoHolder db = new DaoHolder(RuntimeEnvironment.getApplication(), user.id);
        Contact contact = new Contact();
        contact.name = "Pedro";
        contact.phone = "+5351234567";
        db.contacts.insertContact(contact);
        // Re-reads the contact by phone to get the stored row with its id; the message and the
        // call below link to that contact.
        contact = db.contacts.findByPhone("+5351234567");
        Message message = new Message();
        message.contact = contact;
        message.text = "Hola";
        db.messages.insertMessage(message);
        CallRecord call = new CallRecord();
        call.contactId = contact.id;
        call.phone = contact.phone;
        call.dateMillis = System.currentTimeMillis();
        db.calls.insertCall(call);
        // The recharge is built from a server-style JSON record: the date in seconds (milliseconds
        // divided by 1000), the contact's phone so the row can show the contact's name, and amount
        // 20, which the row's text is later checked to contain.
        db.recharges.insertRecharge(new RechargeRecord(new JSONObject().put("id", 77)
                .put("date", System.currentTimeMillis() / 1000).put("phone_number", "+5351234567")
                .put("amount", "20").put("type", 1), db.contacts));
        return user;
    }

    /** Clicks as a user does: the click, then the main thread runs (ButterKnife debounces clicks). */
    private static void click(View view) {
        view.performClick();
        // The condition is already true, so the wait only lets the main thread run once before the
        // caller inspects the result.
        Loopback.waitFor("the click", () -> true);
    }

    /**
     * Returns the first started intent that names a component, skipping those without one; returns
     * null once the queue is empty.
     */
    private static Intent opened(MainActivity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    private static View firstRow(MainActivity screen, int listId) {
        // Checks for null first because the tab's list may not be inflated yet, then waits until
        // it has at least one row.
        Loopback.waitFor("the tab's list", () -> screen.findViewById(listId) != null
                && ((ViewGroup) screen.findViewById(listId)).getChildCount() > 0);
        return ((ViewGroup) screen.findViewById(listId)).getChildAt(0);
    }

    /**
     * Reads the text of a TextView found by id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tab(MainActivity screen, int itemId) {
        // Switches tab by clicking the navigation item with that id.
        click(screen.findViewById(itemId));
    }

    @Test
    public void tabsShowStoredDataAndOpenTheirScreens() throws Exception {
        // reliable2 of 1, which gives the recharges tab used further down.
        storedUser(server, 1);
        // setup() runs create, start and resume, so the first tab starts loading straight away.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No tab is picked first: the chat list is the tab shown after setup.
        View chat = firstRow(screen, R.id.tableChatList);
        assertEquals("Pedro", text(chat, R.id.textContactName));
        click(chat);
        Intent intent = opened(screen);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The contact is passed as a serializable extra and must carry the stored phone.
        assertEquals("+5351234567", ((Contact) intent.getSerializableExtra("contact")).phone);

        tab(screen, R.id.navigation_recharges);
        View recharge = firstRow(screen, R.id.layoutRechargesList);
        assertEquals("Pedro", text(recharge, R.id.textContactName));
        // The amount 20 from the stored record appears inside longer text, so only containment is
        // checked.
        assertTrue(text(recharge, R.id.textCallDuration).contains("20"));
        click(recharge);
        intent = opened(screen);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WebViewActivity.WebViewType.RECHARGE_PHONE, intent.getSerializableExtra("type"));
        assertEquals("+5351234567", intent.getStringExtra("phone"));
        // The floating button on the recharges tab opens the Nauta recharge screen without any
        // row.
        click(screen.findViewById(R.id.floatingActionNauta));
        assertEquals(RechargeNautaActivity.class.getName(), opened(screen).getComponent().getClassName());

        tab(screen, R.id.navigation_calls);
        View call = firstRow(screen, R.id.tableCallList);
        assertEquals("Pedro", text(call, R.id.textContactName));
        click(call);
        intent = opened(screen);
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("+5351234567", intent.getStringExtra("phone"));

        tab(screen, R.id.navigation_contacts);
        assertEquals("Pedro", text(firstRow(screen, R.id.tableContactList), R.id.textContactName));

        tab(screen, R.id.navigation_settings);
        // The settings tab's views exist only once the tab is shown, so the test waits for the
        // balance field.
        Loopback.waitFor("the settings", () -> screen.findViewById(R.id.textChatBalance) != null);
        // The stored balance 12.5 is shown with a comma decimal, two places and a usd suffix.
        assertEquals("$12,50 usd", ((TextView) screen.findViewById(R.id.textChatBalance)).getText().toString());
        // Only the digits 612 from the stored number 612345678 are required; other characters may
        // surround them.
        assertTrue(((TextView) screen.findViewById(R.id.textPhoneNumber)).getText().toString().contains("612"));
        click(screen.findViewById(R.id.textInformation));
        assertEquals(InformationActivity.class.getName(), opened(screen).getComponent().getClassName());
    }

    @Test
    public void accountWithoutRechargePagesHasTheBalanceTab() throws Exception {
        // reliable2 of 0: the account has no recharge pages, so the navigation offers the balance
        // tab.
        storedUser(server, 0);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        tab(screen, R.id.navigation_balance);
        Loopback.waitFor("the balance", () -> screen.findViewById(R.id.webBalance) != null);
        // Here the balance has a space after the dollar sign and no usd suffix, unlike the
        // settings tab.
        assertEquals("$ 12,50", ((TextView) screen.findViewById(R.id.textBalance)).getText().toString());
        // Only the start of the loaded URL is checked; it may continue past BALANCE_URL.
        assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.webBalance)).getLastLoadedUrl()
                .startsWith(com.welnelin.cubamessengerapp.app.AppConfig.BALANCE_URL));
    }

    @Test
    public void mailLoginStaysSignedInAndItsCheckStoresMessages() throws Exception {
        // The account is never signed in beforehand, so the login screen itself must create the
        // session.
        Store.User ines = server.store.addUser("34", "611009988");
        ines.email = "ines.vidal@correo.example";
        ines.password = "Brisa-77";
        ines.phoneVerified = true;
        // A message waiting on the server from a second user to this account; its id is what the
        // check must store locally.
        Store.Message message = new Store.Message();
        message.id = server.store.nextId();
        message.fromUserId = server.store.addUser("53", "51234567").id;
        message.toUserId = ines.id;
        message.text = "Hola Ines";
        message.date = server.store.now();
        server.store.messages.put(message.id, message);
        // A phone without a SIM card, outside Cuba
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
        com.welnelin.cubamessengerapp.LoginActivity login =
                Robolectric.buildActivity(com.welnelin.cubamessengerapp.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(ines.email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(ines.password);
        // The login runs asynchronously; the screen finishing is what marks it done.
        login.findViewById(R.id.buttonLogin).performClick();
        Loopback.waitFor("the mail-era login", login::isFinishing);
        // MainActivity is built from the intent the login started, so it gets whatever extras the
        // login set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();

        // The check runs while the user is in another app (Robolectric would mix up the check's
        // ordered broadcasts on the open screen), then the user comes back.
        Intent check = null;
        // Drains every started service and keeps the last one, which is then run by hand as the
        // check.
        for (Intent started; (started = shadowOf(main.get()).getNextStartedService()) != null; ) {
            check = started;
        }
        // Pauses and stops the screen so the check runs with it in the background.
        main.pause().stop();
        // Runs the service's command once, with flags 0 and start id 1.
        Robolectric.buildService(CheckService.class, check).create().startCommand(0, 1);
        // The local messages table for this user; the store's id is narrowed to an int.
        TableMessages messages = new TableMessages(main.get(), (int) ines.id);
        // Passes only once the check has fetched the server message and saved it under the same
        // id.
        Loopback.waitFor("the check", () -> messages.existMessage(message.id));
        // Restart then resume, the calls a screen gets when the user comes back to it.
        MainActivity screen = main.restart().resume().get();
        // Lets work queued by the resume run before the session is checked.
        Loopback.waitFor("the screen's work", () -> true);
        assertTrue(new SessionManager(screen).isLoggedIn());
        assertFalse(screen.isFinishing());
    }
}
