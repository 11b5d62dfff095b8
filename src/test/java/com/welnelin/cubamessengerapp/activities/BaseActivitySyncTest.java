/*
 * Runs BaseActivity's server sync through HomeActivity against the stub API, with two users who
 * list each other as contacts and one old message. setUp opens home just after login and waits
 * until the first sync has stored that message and cleared the static checkRunning flag, which
 * later waits also use to tell that a sync ended. Each test edits the stub store, triggers a sync
 * through periodicSync, and checks the local database, the session and the activity. The tests
 * cover three outcomes: new server data arrives, a server error changes nothing, and a revoked
 * token signs the user out.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.contacts.DaoHolder;
import app.media.SessionManager;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BaseActivitySyncTest {

    private ApiServer server;
    private Store.User me;
    private Store.User ana;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        me = Loopback.signIn(server, "1", "5550100");
        ana = server.store.addUser("53", "55512345");
        // Each has added the other (as contact/add keeps it) and Ana wrote an hour ago.
        addContact(me, ana, "Ana");
        addContact(ana, me, "Pablo");
        // The returned message is kept so setUp can wait for exactly this row in the local
        // database.
        Store.Message earlier = message(ana, me, "Hola", server.store.now() - 3600);

        // Straight after login, as LoginVerifyActivity opens it: no database yet.
        Intent intent = new Intent().putExtra("justLogin", true);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Both conditions are needed, because the message can be stored while the sync is still
        // writing its later parts.
        Loopback.waitFor("the first sync", () -> home.dbManager.messages.existsByServerId(earlier.id)
                && !BaseActivity.checkRunning);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addContact(Store.User owner, Store.User other, String name) {
        Store.Contact contact = new Store.Contact();
        contact.id = server.store.nextId();
        contact.ownerId = owner.id;
        contact.name = name;
        contact.countryCode = other.countryCode;
        // The contact copies the other user's country code and number, for example Ana's 53 and
        // 55512345.
        contact.phoneNumber = other.phoneNumber;
        server.store.contacts.put(contact.id, contact);
    }

    private Store.Message message(Store.User from, Store.User to, String text, long date) {
        Store.Message message = new Store.Message();
        message.id = server.store.nextId();
        message.fromUserId = from.id;
        message.toUserId = to.id;
        message.text = text;
        message.date = date;
        server.store.messages.put(message.id, message);
        return message;
    }

    /** What the 120 s timer does: runCheckService on the main thread (its 5 s spacing left out). */
    private void periodicSync() {
        // Zeroing the static last-check time lets this call run even right after setUp's sync.
        BaseActivity.lastCheckTime = 0;
        home.runCheckService();
    }

    @Test
    public void syncStoresAnotherUsersMessageAndTheBroadcastRefreshesHome() throws Exception {
        // The first sync brought the history as read, without announcing it.
        assertEquals(0, home.dbManager.messages.countUnread());
        // Ana's stored contact comes back with country code and number joined as "+5355512345".
        assertEquals("Ana", home.dbManager.contacts.findByPhone("+5355512345").name);

        Store.Call call = new Store.Call();
        call.id = server.store.nextId();
        call.userId = me.id;
        call.phone = "+5355512345";
        call.date = server.store.now();
        call.duration = 65;
        call.providerId = "sinch-1";
        server.store.calls.put(call.id, call);
        Store.Recharge recharge = new Store.Recharge();
        recharge.id = server.store.nextId();
        recharge.userId = me.id;
        recharge.phone = "+5355512345";
        recharge.amount = 20;
        recharge.date = server.store.now();
        server.store.recharges.put(recharge.id, recharge);
        // The server-side key soundSend is checked below under the local key SoundSend.
        me.config.put("soundSend", "1");
        me.name = "Pablo";
        Store.Message hello = message(ana, me, "¿Vienes hoy?", server.store.now());

        periodicSync();
        // An id above 0 is taken as proof that the server message now has a local row.
        Loopback.waitFor("the new message", () -> home.dbManager.messages.getMessageByServerId(hello.id).id > 0);
        // BaseActivity took the "messages" broadcast: it pinged the server and refreshed the card.
        Loopback.waitFor("the ping", () -> me.lastPing > 0);
        // The sync stores the calls, recharges, user and settings after the messages.
        Loopback.waitFor("the sync's end", () -> !BaseActivity.checkRunning);
        // Ana is the only contact, so the first recent-contact card is hers, and the new message
        // shows its unread badge.
        View card = home.binding.recentContacts.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.contactMessageBadge).getVisibility());
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // No system notification is posted for the new message.
        assertEquals(0, shadowOf(notifications).size());

        assertTrue(home.dbManager.calls.hasCall(call.providerId));
        assertTrue(home.dbManager.recharges.existsByServerId(recharge.id));
        assertEquals("1", home.dbManager.config.getString("SoundSend"));
        assertEquals("Pablo", SessionManager.getInstance(home).getUserName());
    }

    @Test
    public void serverErrorLeavesStoredDataAsItWas() throws Exception {
        String date = home.dbManager.config.getString(AppConfig.PREF_DATE);
        message(ana, me, "Otro", server.store.now());
        AtomicBoolean failed = new AtomicBoolean();
        // Every sync/synchronize request now fails on the server side, and failed records that at
        // least one arrived.
        server.route("sync/synchronize", request -> {
            failed.set(true);
            throw new IllegalStateException("database down");
        });

        periodicSync();
        Loopback.waitFor("the failed sync", () -> failed.get() && !BaseActivity.checkRunning);
        // The stored sync date is the same as before, so the failed sync did not move it forward.
        assertEquals(date, home.dbManager.config.getString(AppConfig.PREF_DATE));
        assertEquals(1, home.dbManager.contacts.getAllContacts().size());
        // A new DaoHolder for the same user reads the database again, and the "Otro" message has
        // not been stored as unread.
        assertEquals(0, new DaoHolder(home, me.id).messages.countUnread());
        assertTrue(SessionManager.getInstance(home).isLoggedIn());
        assertFalse(home.isFinishing());
    }

    @Test
    public void revokedSessionLogsOutAndOpensLogin() throws Exception {
        // Clearing the user's tokens makes the server refuse the session the app still holds.
        me.tokens.clear();

        periodicSync();
        Loopback.waitFor("the login screen", () -> home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(SessionManager.getInstance(home).isLoggedIn());
    }
}
