package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.SessionManager;
import com.welnelin.cubamessengerapp.helpers.StringHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableAPIQueue;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;
import stubs.server.Store;

/** CheckService (fn=chequeo) as AutoStart starts it after a boot. */
@RunWith(RobolectricTestRunner.class)
public class CheckServiceTest {

    private ApiServer server;
    private Application app;
    /**
     * ana is the device's signed-in user, whose email and password go into the session and every
     * queued request; beto is the other party.
     */
    private Store.User ana;
    private Store.User beto;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps statics between tests, so this also drops the previous test's database
        // and session singletons and CheckService's run flags.
        server = Loopback.startOldApi();
        app = RuntimeEnvironment.getApplication();
        ana = server.store.addUser("1", "3055512345");
        ana.email = "ana@correo.example";
        ana.password = "clave-ana";
        beto = server.store.addUser("53", "55500001");
        // Only beto is marked verified; the in-Cuba test uses beto's number as the device's own.
        beto.phoneVerified = true;
    }

    @After
    public void tearDown() {
        // Frees the port; the next setUp starts a new server on a free port and points the URLs at
        // it.
        server.stop();
    }

    @Test
    public void checkStoresNewMessagesAndReplaysQueuedRequests() throws Exception {
        // The server-side contact's id becomes the local Beto row's server id, so the queued send
        // can address it and beto's incoming message lands in that chat.
        Store.Contact betoContact = contact(ana, beto, "Beto");
        Store.Message hello = message(beto, ana, "Hola Ana");
        new SessionManager(app).setLogin((int) ana.id, ana.email, ana.password, 0f);
        int userId = (int) ana.id;
        // What the app keeps for a message and a contact added while offline, and their requests
        TableContacts contacts = new TableContacts(app, userId);
        long betoId = contacts.Insert("Beto", beto.phone(), "", betoContact.id, "0");
        // Carla has no server id yet; a positive getContactServerID later shows that the queued
        // addcontact was replayed.
        long carlaId = contacts.Insert("Carla", "+5355500002");
        // InsertSent returns the new row as a map; its MessageID is the local id, sent with the
        // queued request so the reply can be tied back to this row.
        long sentId = Long.parseLong(new TableMessages(app, userId).InsertSent("Hola Beto", beto.phone(), betoId).get("MessageID"));
        TableAPIQueue queue = new TableAPIQueue(app, userId);
        queue.add(request(AppConfig.API_SENDMESSAGE, AppConfig.API_PARAM_CONTACTSERVERID, String.valueOf(betoContact.id),
                AppConfig.API_PARAM_MESSAGETEXT, "Hola Beto", AppConfig.API_PARAM_MESSAGEID, String.valueOf(sentId)));
        queue.add(request(AppConfig.API_ADDCONTACT, AppConfig.API_PARAM_CONTACTNAME, "Carla", AppConfig.API_PARAM_COUNTRYCODE, "53",
                AppConfig.API_PARAM_PHONE, "55500002", AppConfig.API_PARAM_CONTACTID, String.valueOf(carlaId)));

        runCheckServiceAfterBoot();

        TableMessages messages = new TableMessages(app, userId);
        // The three effects can finish in any order, so the wait holds until all of them are true
        // at once.
        Loopback.waitFor("the check and the queued requests", () -> messages.existMessage(hello.id)
                && queue.getPending().isEmpty() && new TableContacts(app, userId).getContactServerID(carlaId) > 0);
        List<Map<String, String>> chat = messages.getAllContactMessages(betoId);
        assertEquals(2, chat.size());
        // The order of the two chat rows is not fixed: if row 0 is not flagged received ("1"), row
        // 1 is used.
        Map<String, String> received = chat.get(chat.get(0).get("MessageReceived").equals("1") ? 0 : 1);
        assertEquals("Hola Ana", received.get("MessageText"));
        // A check date exists only after a check has completed.
        assertNotNull(new TableConfig(app, userId).getKeyValue(AppConfig.CONFIG_DATE));
        // The queued message reached Beto on the server and the local one got its server id
        Store.Message sent = last(server.store);
        assertEquals("Hola Beto", sent.text);
        assertEquals(beto.id, sent.toUserId);
        // The local sent row now answers to the server's message id.
        assertTrue(messages.existMessage(sent.id));
        Store.Contact carla = server.store.contacts.get(new TableContacts(app, userId).getContactServerID(carlaId));
        assertEquals("Carla", carla.name);
        assertEquals(ana.id, carla.ownerId);
    }

    @Test
    public void queuedMessageWithAnAmpersandDoesNotBlockTheQueue() throws Exception {
        Store.Contact betoContact = contact(ana, beto, "Beto");
        new SessionManager(app).setLogin((int) ana.id, ana.email, ana.password, 0f);
        int userId = (int) ana.id;
        long betoId = new TableContacts(app, userId).Insert("Beto", beto.phone(), "", betoContact.id, "0");
        // '&' separates fields in URL-encoded form data, so this text shows whether the replayed
        // send still reaches the server and the queue drains.
        long sentId = Long.parseLong(new TableMessages(app, userId).InsertSent("Pan & vino", beto.phone(), betoId).get("MessageID"));
        TableAPIQueue queue = new TableAPIQueue(app, userId);
        queue.add(request(AppConfig.API_SENDMESSAGE, AppConfig.API_PARAM_CONTACTSERVERID, String.valueOf(betoContact.id),
                AppConfig.API_PARAM_MESSAGETEXT, "Pan & vino", AppConfig.API_PARAM_MESSAGEID, String.valueOf(sentId)));

        runCheckServiceAfterBoot();

        TableConfig config = new TableConfig(app, userId);
        // Waiting on the check date as well makes sure the check itself finished, not only the
        // replay.
        Loopback.waitFor("the check and the queued message", () -> queue.getPending().isEmpty()
                && config.getKeyValue(AppConfig.CONFIG_DATE) != null);
        Store.Message sent = last(server.store);
        assertEquals(beto.id, sent.toUserId);
        assertTrue(new TableMessages(app, userId).existMessage(sent.id));
    }

    @Test
    public void refusedCredentialsLogOutAndStoreNothing() throws Exception {
        Store.Message hello = message(beto, ana, "Hola Ana");
        // The session holds a password the server refuses.
        new SessionManager(app).setLogin((int) ana.id, ana.email, "otra-clave", 0f);

        runCheckServiceAfterBoot();

        // The refusal shows up as an app broadcast whose "action" extra is "logout".
        Loopback.waitFor("the logout broadcast", () -> broadcast("logout") != null);
        // A refused check leaves no date and no contacts behind.
        assertNull(new TableConfig(app, (int) ana.id).getKeyValue(AppConfig.CONFIG_DATE));
        assertTrue(new TableContacts(app, (int) ana.id).listContacts().isEmpty());

        // the next check, with the right password, runs at once
        new SessionManager(app).setLogin((int) ana.id, ana.email, ana.password, 0f);
        runCheckServiceAfterBoot();
        TableMessages messages = new TableMessages(app, (int) ana.id);
        // hello is stored only if this second run went ahead after the refused one.
        Loopback.waitFor("the second check", () -> messages.existMessage(hello.id));
    }

    @Test
    public void inCubaTheCheckWaitsForWifiAndSendsTheStoredPhoneCode() throws Exception {
        // In the in-Cuba run the device is beto's number, so this message from ana is what the
        // check should fetch.
        message(ana, beto, "Hola Beto");
        // What the in-Cuba sign-up leaves: the session flag, the number and its code (user 0)
        new SessionManager(app).setIsInCuba();
        // The in-Cuba sign-up has no server user id, so its data lives under user 0.
        TableConfig config = new TableConfig(app, 0);
        config.setKeyValue(AppConfig.CONFIG_PHONEDATA_NUMBER, beto.phone());
        config.setKeyValue(AppConfig.CONFIG_PHONEDATA_VERIFYCODE, StringHelper.getVerificationCode(beto.phone()));
        // An in-Cuba start without the code extra (as CMActivity starts it): the stored code is sent
        Intent intent = new Intent(app, CheckService.class).putExtra("userId", 0).putExtra("isInCuba", true)
                .putExtra("userPhoneNumber", beto.phone());

        // No Wi-Fi network has been set up yet, so this start is expected to fetch nothing.
        Robolectric.buildService(CheckService.class, intent).create().startCommand(0, 1);
        // The condition is true at once; the call only idles the main looper, so posted work runs
        // before the null check.
        Loopback.waitFor("the service to settle", () -> true);
        assertNull(config.getKeyValue(AppConfig.CONFIG_DATE));

        // Makes the shadow connectivity service report a connected Wi-Fi network, which the second
        // start needs.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // A fresh service instance with startId 2 and the same intent, now with Wi-Fi up.
        Robolectric.buildService(CheckService.class, intent).create().startCommand(0, 2);

        TableMessages messages = new TableMessages(app, 0);
        Loopback.waitFor("the in-Cuba check", () -> config.getKeyValue(AppConfig.CONFIG_DATE) != null);
        List<Map<String, String>> chats = messages.listChats();
        assertEquals(1, chats.size());
        assertEquals("Hola Beto", chats.get(0).get("MessageText"));
        // The chat is keyed by the sender's number, ana's.
        assertEquals(ana.phone(), chats.get(0).get("MessageContactNumber"));
    }

    /** A boot as Android delivers it; AutoStart starts CheckService, which runs with that intent. */
    private void runCheckServiceAfterBoot() {
        // The manifest's AutoStart receiver gets the boot broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Always true; it only idles the main looper so the receiver runs.
        Loopback.waitFor("AutoStart", () -> true);
        // Robolectric records a startService call without creating the service, so the recorded
        // intent is used to build it by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // create() then one start with flags 0 and startId 1, as the system would deliver it.
        Robolectric.buildService(CheckService.class, started).create().startCommand(0, 1);
    }

    /**
     * Builds a queued API request with ana's credentials. fields are alternating key, value pairs:
     * ("a", "1", "b", "2") adds a=1 and b=2. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private HashMap<String, String> request(String command, String... fields) {
        HashMap<String, String> data = new HashMap<>();
        data.put(AppConfig.API_COMMAND, command);
        data.put(AppConfig.API_PARAM_USEREMAIL, ana.email);
        data.put(AppConfig.API_PARAM_USERPASSWORD, ana.password);
        for (int i = 0; i < fields.length; i += 2) {
            data.put(fields[i], fields[i + 1]);
        }
        return data;
    }

    private Store.Contact contact(Store.User owner, Store.User user, String name) {
        Store.Contact contact = new Store.Contact();
        // Ids come from the store's own sequence, so they don't clash with ids the server hands
        // out.
        contact.id = server.store.nextId();
        contact.ownerId = owner.id;
        contact.name = name;
        contact.countryCode = user.countryCode;
        contact.phoneNumber = user.phoneNumber;
        server.store.contacts.put(contact.id, contact);
        return contact;
    }

    private Store.Message message(Store.User from, Store.User to, String text) {
        Store.Message message = new Store.Message();
        message.id = server.store.nextId();
        message.fromUserId = from.id;
        message.toUserId = to.id;
        message.text = text;
        // Dated by the store's clock, so it is consistent with the dates the server gives.
        message.date = server.store.now();
        server.store.messages.put(message.id, message);
        return message;
    }

    private static Store.Message last(Store store) {
        // Locks on the store while iterating; the result is the final entry in the message map's
        // iteration, or null if there are none.
        synchronized (store) {
            Store.Message last = null;
            for (Store.Message message : store.messages.values()) {
                last = message;
            }
            return last;
        }
    }

    private Intent broadcast(String action) {
        // Searches the broadcasts Robolectric recorded and returns the first app broadcast with
        // the given action extra, or null.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppConfig.APP_BROADCAST.equals(intent.getAction()) && action.equals(intent.getStringExtra("action"))) {
                return intent;
            }
        }
        return null;
    }
}
