package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.contacts.ContactDao;
import app.contacts.MessageDao;
import app.model.Contact;
import app.model.Message2;
import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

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

    /** A message of the conversation, on the server and in the phone's database. */
    Message2 stored(Store.User from, Store.User to, String text) {
        Store.Message message = new Store.Message();
        synchronized (server.store) {
            message.id = server.store.nextId();
            message.fromUserId = from.id;
            message.toUserId = to.id;
            message.text = text;
            message.date = server.store.now() - 60;
            server.store.messages.put(message.id, message);
        }
        Message2 local = new Message2(contact, text);
        local.serverId = message.id;
        local.received = from != me;
        local.sent = from == me;
        local.read = true;
        local.date = message.date * 1000;
        new MessageDao(context, me.id).insertMessage(local);
        return local;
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

    static ListView listIn(View view) {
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

    ChatActivity open() {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("contact", contact);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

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

    @Test
    public void textReachesServerAndOtherUser() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.editMessageText)).setText("Hola Ana");
        chat.findViewById(R.id.imageButtonSend).performClick();
        assertEquals("Hola Ana", sentMessage().text);
    }

    @Test
    public void cameraPhotoReachesServer() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOpenCamera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo to the file behind EXTRA_OUTPUT
        try (OutputStream out = new FileOutputStream(chat.photoFile)) {
            out.write(jpeg());
        }
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Store.Message sent = sentMessage();
        assertEquals("F", sent.fileType);
        assertTrue(sent.file.length > 0);
    }

    @Test
    public void voiceNoteReachesServer() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendAudio).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, recorder.intent).setup().get();
        audio.findViewById(R.id.buttonStartRecording).performClick();
        try (OutputStream out = new FileOutputStream(audio.audioFilePath)) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        audio.findViewById(R.id.buttonStopRecording).performClick();
        audio.findViewById(R.id.buttonSend).performClick();
        assertTrue(audio.isFinishing());
        shadowOf(chat).receiveResult(recorder.intent, shadowOf(audio).getResultCode(), shadowOf(audio).getResultIntent());
        Store.Message sent = sentMessage();
        assertEquals("A", sent.fileType);
        assertEquals(9, sent.file.length);
    }

    @Test
    public void fileReachesServerZipped() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        File file = new File(context.getExternalFilesDir(null), "informe.pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 informe".getBytes());
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Store.Message sent = sentMessage();
        assertEquals("D", sent.fileType);
        assertTrue(sent.fileName.endsWith(".zip"));
    }

    @Test
    public void deleteReachesServerAndPhone() throws Exception {
        signIn("1", "3055512345", true);
        Message2 local = stored(me, ana, "borrame");
        ChatActivity chat = open();
        chat.findViewById((int) local.id).performClick();
        clickPopupItem(R.id.itemRemoveMessage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the message deleted on the phone", () -> !messages.existsByServerId(local.serverId));
        Store.Message onServer = server.store.messages.get(local.serverId);
        assertTrue(onServer.deletedFor.contains(me.id) && onServer.deletedFor.contains(ana.id));
        assertEquals(null, chat.findViewById((int) local.id));
    }

    @Test
    public void deleteConversationReachesServerAndPhone() throws Exception {
        signIn("1", "3055512345", true);
        Message2 mine = stored(me, ana, "uno");
        Message2 hers = stored(ana, me, "dos");
        ChatActivity chat = open();
        shadowOf(chat).clickMenuItem(R.id.action_more);
        clickPopupItem(R.id.action_remove_conversation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the conversation deleted on the phone", () -> messages.getMessages(contact).isEmpty());
        for (Store.Message message : server.store.messages.values()) {
            assertTrue(message.deletedFor.contains(me.id) && message.deletedFor.contains(ana.id));
        }
    }

    @Test
    public void receivedPhotoDownloadsAndOpens() throws Exception {
        signIn("1", "3055512345", true);
        byte[] photo = jpeg();
        Store.Message message = new Store.Message();
        synchronized (server.store) {
            message.id = server.store.nextId();
            message.fromUserId = ana.id;
            message.toUserId = me.id;
            message.fileType = "F";
            message.file = photo;
            message.filePath = "/archivos/m" + message.id + "_foto.jpg";
            message.date = server.store.now() - 60;
            server.store.messages.put(message.id, message);
        }
        // Robolectric mixes up two ordered broadcasts in flight to one receiver: the download's
        // is held until the screen's first sync has announced its end
        CountDownLatch synced = new CountDownLatch(1);
        server.route(message.filePath, request -> synced.await(10, TimeUnit.SECONDS) ? photo : null);
        ChatActivity chat = open();
        Loopback.waitFor("the first sync", () -> BaseActivity.lastCheckTime > 0 && !BaseActivity.checkRunning);
        synced.countDown();
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the photo fetched with the history", () -> messages.existsByServerId(message.id));
        Message2 received = messages.getMessageByServerId(message.id);
        Loopback.waitFor("the photo downloaded", () -> new File(received.mediaPath).length() == photo.length);
        View row = chat.findViewById((int) received.id);
        Loopback.waitFor("the photo shown", () -> row.findViewById(R.id.imageMessagePhoto).hasOnClickListeners());
        row.findViewById(R.id.imageMessagePhoto).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    }

    @Test
    public void rechargeRequestSentAfterConfirmation() throws Exception {
        signIn("53", "55500001", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.requestRechargeIcon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult confirm = shadowOf(chat).getNextStartedActivityForResult();
        ConfirmInternetAccountActivity account = Robolectric.buildActivity(ConfirmInternetAccountActivity.class,
                confirm.intent).setup().get();
        ((EditText) account.findViewById(R.id.editEmail)).setText("pepe@nauta.com.cu");
        account.findViewById(R.id.buttonSave).performClick();
        assertTrue(account.isFinishing());
        shadowOf(chat).receiveResult(confirm.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        assertEquals("[Solicitud de recarga Nauta]\npepe@nauta.com.cu", sentMessage().text);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageButtonSend).performClick();
        assertTrue(new MessageDao(context, me.id).getMessages(contact).isEmpty());
    }
}
