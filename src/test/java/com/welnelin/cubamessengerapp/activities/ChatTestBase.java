package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.welnelin.cubamessengerapp.Loopback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.contacts.ContactDao;
import app.contacts.MessageDao;
import app.model.Contact;
import app.model.Message;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The chat tests' device and server: Ana (+53 55512345) is a user of the API stand-in, and the
 * signed-in user has her in the phone's contacts.
 */
abstract class ChatTestBase {

    ApiServer server;
    Store.User me;
    Store.User ana;
    Contact contact;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        context = RuntimeEnvironment.getApplication();
        synchronized (server.store) {
            ana = server.store.addUser("53", "55512345");
        }
        // a device with its shared storage mounted, and the access the chat asks for granted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in as +ccpn with Ana in the phone's contacts (on the server too when onServer). */
    void signIn(String cc, String pn, boolean onServer) throws Exception {
        me = Loopback.signIn(server, cc, pn);
        contact = new Contact();
        contact.name = "Ana";
        contact.phone = "+5355512345";
        if (onServer) {
            Store.Contact anaContact = new Store.Contact();
            synchronized (server.store) {
                anaContact.id = server.store.nextId();
                anaContact.ownerId = me.id;
                anaContact.name = "Ana";
                anaContact.countryCode = "53";
                anaContact.phoneNumber = "55512345";
                server.store.contacts.put(anaContact.id, anaContact);
            }
            contact.serverId = anaContact.id;
        }
        new ContactDao(context, me.id).insertContact(contact);
    }

    /** A text of the conversation, on the server and in the phone's database. */
    Message stored(Store.User from, Store.User to, String text) {
        Store.Message message = new Store.Message();
        synchronized (server.store) {
            message.id = server.store.nextId();
            message.fromUserId = from.id;
            message.toUserId = to.id;
            message.text = text;
            message.date = server.store.now() - 60;
            server.store.messages.put(message.id, message);
        }
        Message local = new Message(contact, text);
        local.serverId = message.id;
        local.received = from != me;
        local.sent = from == me;
        local.read = true;
        local.date = message.date * 1000;
        new MessageDao(context, me.id).insertMessage(local);
        return local;
    }

    /** The chat as the contact list, the contact info screen or a notification opens it. */
    ChatActivity open() {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("contact", contact);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The one message on the server, sent by the signed-in user to Ana and known to the phone. */
    Store.Message sentMessage() {
        Loopback.waitFor("the message on the server", () -> server.store.messages.size() == 1);
        Store.Message sent = server.store.messages.values().iterator().next();
        assertEquals(me.id, sent.fromUserId);
        assertEquals(ana.id, sent.toUserId);
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the server id stored", () -> messages.existsByServerId(sent.id));
        return sent;
    }

    static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Picks an item of the popup menu shown last. */
    static void clickPopupItem(int itemId) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView list = listIn(windows.get(w));
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                    list.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no popup menu with that item");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
