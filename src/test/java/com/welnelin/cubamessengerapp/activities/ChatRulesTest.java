/*
 * Drives the chat screen through its limit and refusal paths against the local API server that the
 * shared base class starts: a too-large attachment, a message to a contact the server has marked
 * deleted, a delete the server refuses, removing a conversation the server never saw, and the end
 * of the history. Each test signs in through the base, seeds the server store and the phone's
 * database, opens ChatActivity for the contact, drives its views and then checks both sides. Edits
 * to server.store are made inside blocks synchronized on it. Background results are polled with
 * Loopback.waitFor rather than asserted at once.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import app.contacts.ContactDao;
import app.contacts.MessageDao;
import app.model.Message;

/** The chat's rules and error paths: size limit, server refusals, the end of the history. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends ChatTestBase {

    @Test
    public void fileOverTenMegabytesIsRefusedBeforeAnyRequest() throws Exception {
        // onServer is false, so the contact has no server id yet; the checks at the end show the
        // size refusal comes before the contact is ever registered on the server.
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendFile).performClick();
        // The send-file button starts a picker for a result; its intent is kept so the chosen file
        // can be answered to it below.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        // 8 MB that don't compress: about 11,000 KB once base-64 encoded
        byte[] noise = new byte[8 * 1024 * 1024];
        // The fixed seed gives the same noise on every run, so the encoded size over the limit is
        // the same each time.
        new Random(1).nextBytes(noise);
        File file = new File(context.getExternalFilesDir(null), "video.mkv");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(noise);
        }
        // FileProvider only builds the URI if an authority of package name plus ".provider" is
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The refusal must be the FileNoSendBig alert, read from the latest dialog.
        assertEquals(chat.getString(R.string.FileNoSendBig),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored locally and the server gained no contact, so no request went out.
        assertTrue(new MessageDao(context, me.id).getMessages(contact).isEmpty());
        assertTrue(server.store.contacts.isEmpty());
    }

    @Test
    public void messageRefusedByServerIsMarkedFailed() throws Exception {
        // Here the contact is on the server, and the next step flags it deleted so the server
        // refuses messages to it.
        signIn("1", "3055512345", true);
        synchronized (server.store) {
            server.store.contacts.get(contact.serverId).deleted = true;
        }
        ChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.editMessageText)).setText("Hola");
        chat.findViewById(R.id.imageButtonSend).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        // The typed text is stored locally first, so the only message of the conversation is at
        // index 0.
        Message message = (Message) messages.getMessages(contact).get(0);
        // Polled until the local row's error flag turns true, after the server's refusal comes
        // back.
        Loopback.waitFor("the message marked failed", () -> messages.getMessageById(message.id).error);
        assertTrue(server.store.messages.isEmpty());
    }

    @Test
    public void deleteRefusedByServerCanStillRemoveFromPhone() throws Exception {
        signIn("1", "3055512345", true);
        // stored() puts the text on the server and in the phone's database, linked by serverId.
        Message local = stored(me, ana, "borrame");
        synchronized (server.store) {
            // The server copy is already deleted for the signed-in user, which makes the delete
            // request fail.
            server.store.messages.get(local.serverId).deletedFor.add(me.id);
        }
        ChatActivity chat = open();
        // Each message view's id is its local row id cast to int.
        chat.findViewById((int) local.id).performClick();
        clickPopupItem(R.id.itemRemoveMessage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String refused = chat.getString(R.string.RemoveMessageError);
        // String.valueOf turns a null message into "null", so the poll keeps waiting while an
        // earlier dialog is still the latest.
        Loopback.waitFor("the refusal shown", () -> refused.equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // After the refusal the message is still on the phone.
        assertTrue(new MessageDao(context, me.id).existsByServerId(local.serverId));
        // The refusal dialog's positive button removes the message from the phone only; the main
        // looper is then idled so that work runs before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new MessageDao(context, me.id).existsByServerId(local.serverId));
        assertNull(chat.findViewById((int) local.id));
    }

    @Test
    public void conversationUnknownToServerIsDeletedOnPhone() throws Exception {
        signIn("1", "3055512345", true);
        // A message with no server id, so the server knows no conversation for it.
        Message unsent = new Message(contact, "sin enviar");
        new MessageDao(context, me.id).insertMessage(unsent);
        ChatActivity chat = open();
        // The overflow item opens a popup, whose remove-conversation entry is picked next.
        shadowOf(chat).clickMenuItem(R.id.action_more);
        clickPopupItem(R.id.action_remove_conversation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        // Even without a server conversation the local messages are expected to go.
        Loopback.waitFor("the conversation deleted on the phone", () -> messages.getMessages(contact).isEmpty());
    }

    @Test
    public void endOfHistoryStopsFurtherRequests() throws Exception {
        signIn("1", "3055512345", true);
        // A newly inserted contact starts with loadMore true.
        assertTrue(new ContactDao(context, me.id).findById(contact.id).loadMore);
        open();
        // Opening the chat asks for history; with no messages on the server the answer ends it,
        // and the flag must drop to false and stay stored.
        Loopback.waitFor("the end of the history kept",
                () -> !new ContactDao(context, me.id).findById(contact.id).loadMore);
    }
}
