/*
 * Tests ChatActivity end to end: each test signs in through ChatTestBase, opens the chat, acts on
 * its views or on the screens it starts, and checks the server's store and the phone's MessageDao.
 * Screens that ChatActivity starts for a result (camera, recorder, file picker, account form) are
 * either faked by writing their output file or built with Robolectric from the recorded intent.
 * Their result is then passed back by hand with receiveResult. For received media, the store's
 * lock and monitor sequence the server's answers: the download is held until the screen's first
 * sync ends. Each send is checked through sentMessage, and each deletion through the deletedFor
 * sets.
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
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import app.contacts.ContactDao;
import app.contacts.MessageDao;
import app.model.Contact;
import app.model.Message;
import stubs.server.Store;

/** ChatActivity's jobs, from the screen to the API stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestBase {

    @Test
    public void textAddsContactThenReachesOtherUser() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.editMessageText)).setText("Hola Ana");
        chat.findViewById(R.id.imageButtonSend).performClick();
        assertEquals("Hola Ana", sentMessage().text);
        // The message goes to a phone not yet in the server's contacts, so the send creates a
        // server contact. That contact's id is written back as the local contact's serverId.
        Store.Contact added = server.store.contacts.values().iterator().next();
        assertEquals("55512345", added.phoneNumber);
        assertEquals(added.id, new ContactDao(context, me.id).findById(contact.id).serverId);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageButtonSend).performClick();
        // Nothing is stored locally for an empty field, as well as nothing being sent.
        assertTrue(new MessageDao(context, me.id).getMessages(contact).isEmpty());
    }

    @Test
    public void cameraPhotoReachesOtherUser() throws Exception {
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
        // Photos go up with file type "F", voice notes with "A", videos with "V" and documents
        // with "D".
        assertEquals("F", sent.fileType);
        assertTrue(sent.file.length > 0);
    }

    @Test
    public void voiceNoteReachesOtherUser() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendAudio).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        // The recorder is built from the intent ChatActivity asked for, so its result goes back to
        // the same request.
        AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, recorder.intent).setup().get();
        audio.findViewById(R.id.buttonStartRecording).performClick();
        // what the microphone records into the recorder's output file
        byte[] voice = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
        // Written between start and stop, standing in for the recording. All 9 bytes must reach
        // the server, which the length check below confirms.
        try (OutputStream out = new FileOutputStream(audio.audioFilePath)) {
            out.write(voice);
        }
        audio.findViewById(R.id.buttonStopRecording).performClick();
        audio.findViewById(R.id.buttonSend).performClick();
        assertTrue(audio.isFinishing());
        // The recorder's result code and intent are passed back as Android would when it finishes.
        shadowOf(chat).receiveResult(recorder.intent, shadowOf(audio).getResultCode(), shadowOf(audio).getResultIntent());
        Store.Message sent = sentMessage();
        assertEquals("A", sent.fileType);
        assertEquals(voice.length, sent.file.length);
    }

    @Test
    public void voiceNoteLeftInTheBackgroundIsNotOfferedForSending() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendAudio).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        ActivityController<AudioActivity> screen = Robolectric.buildActivity(AudioActivity.class, recorder.intent).setup();
        AudioActivity audio = screen.get();
        audio.findViewById(R.id.buttonStartRecording).performClick();
        try (OutputStream out = new FileOutputStream(audio.audioFilePath)) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1});
        }
        audio.findViewById(R.id.buttonStopRecording).performClick();
        // pausing deletes the unsent clip
        screen.pause().stop().restart().start().resume();
        assertFalse("send is offered for a deleted clip", audio.findViewById(R.id.buttonSend).isEnabled());
        assertTrue(audio.findViewById(R.id.buttonStartRecording).isEnabled());
    }

    @Test
    public void videoReachesOtherUser() throws Exception {
        signIn("1", "3055512345", false);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera (id 0) and a low-quality recording profile for it, so
        // VideoActivity can open a camera and set up its recorder.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                60, CamcorderProfile.QUALITY_LOW, 2, 2, 500000, 15, 320, 240, 3, 12200, 8000, 1));
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOpenVideo).performClick();
        ShadowActivity.IntentForResult recorder = shadowOf(chat).getNextStartedActivityForResult();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, recorder.intent).setup().get();
        SurfaceView preview = video.findViewById(R.id.surface_camera);
        // The test calls surfaceCreated itself on every callback the screen registered on its
        // preview, which is what opens the camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera opens off the main thread; recording can only start once it is set and the
        // progress dialog is gone.
        Loopback.waitFor("the camera open", () -> video.camera != null && !video.progressHelper.isShowing());
        video.findViewById(R.id.buttonStartRecording).performClick();
        // outputPath is where the recorder writes; these bytes stand in for the recorded video.
        try (OutputStream out = new FileOutputStream(video.outputPath)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        video.findViewById(R.id.buttonStopRecording).performClick();
        video.findViewById(R.id.buttonSend).performClick();
        shadowOf(chat).receiveResult(recorder.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals("V", sentMessage().fileType);
    }

    @Test
    public void fileReachesOtherUserZipped() throws Exception {
        signIn("1", "3055512345", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.imageMessageSendFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        File file = new File(context.getExternalFilesDir(null), "informe.pdf");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 informe".getBytes());
        }
        // Handed over as a content URI through the app's FileProvider, as a file picker would
        // return it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Confirms the send in the app's dialog; sentMessage then finds the document zipped as a
        // .zip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Store.Message sent = sentMessage();
        assertEquals("D", sent.fileType);
        assertTrue(sent.fileName.endsWith(".zip"));

        // a file with no extension is zipped next to its copy in the chat's folder, named after it
        chat.findViewById(R.id.imageMessageSendFile).performClick();
        picker = shadowOf(chat).getNextStartedActivityForResult();
        File readme = new File(context.getExternalFilesDir(null), "LEEME");
        try (OutputStream out = new FileOutputStream(readme)) {
            out.write("Leeme primero".getBytes());
        }
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", readme);
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // sentMessage is not reused here; the wait instead is for the store to hold both messages.
        Loopback.waitFor("the second file on the server", () -> server.store.messages.size() == 2);
        String zipName = server.store.messages.values().toArray(new Store.Message[0])[1].fileName;
        // The name is the contact id and two digit groups before ".zip". For example, with contact
        // id 4 it could be "4_12_3.zip".
        assertTrue(zipName, zipName.matches(contact.id + "_\\d+_\\d+\\.zip"));
    }

    @Test
    public void deleteReachesServerAndPhone() throws Exception {
        signIn("1", "3055512345", true);
        Message local = stored(me, ana, "borrame");
        ChatActivity chat = open();
        // Each message row's view id is the message's local id, which is how rows are found here
        // and below.
        chat.findViewById((int) local.id).performClick();
        clickPopupItem(R.id.itemRemoveMessage);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        // Removing the message locally happens after the server answers, so the test waits for it.
        Loopback.waitFor("the message deleted on the phone", () -> !messages.existsByServerId(local.serverId));
        Store.Message onServer = server.store.messages.get(local.serverId);
        // The server marks the message deleted for both ends, not only for the user who deleted
        // it.
        assertTrue(onServer.deletedFor.contains(me.id) && onServer.deletedFor.contains(ana.id));
        assertNull(chat.findViewById((int) local.id));
    }

    @Test
    public void deleteConversationReachesServerAndPhone() throws Exception {
        signIn("1", "3055512345", true);
        stored(me, ana, "uno");
        stored(ana, me, "dos");
        ChatActivity chat = open();
        shadowOf(chat).clickMenuItem(R.id.action_more);
        clickPopupItem(R.id.action_remove_conversation);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the conversation deleted on the phone", () -> messages.getMessages(contact).isEmpty());
        for (Store.Message message : server.store.messages.values()) {
            // Every stored message, sent or received, is marked deleted for both users.
            assertTrue(message.deletedFor.contains(me.id) && message.deletedFor.contains(ana.id));
        }
    }

    @Test
    public void receivedPhotoComesWithHistoryDownloadsAndOpens() throws Exception {
        signIn("1", "3055512345", true);
        byte[] photo = jpeg();
        Store.Message message = new Store.Message();
        // Built under the store's lock, as the server's own threads also read the store. The
        // message is dated 60 s ago so it comes with the chat's history.
        synchronized (server.store) {
            message.id = server.store.nextId();
            message.fromUserId = ana.id;
            message.toUserId = me.id;
            message.fileType = "F";
            message.fileName = "foto.jpg";
            message.file = photo;
            message.filePath = "/archivos/m" + message.id + "_foto.jpg";
            message.date = server.store.now() - 60;
            server.store.messages.put(message.id, message);
        }
        // Robolectric mixes up two ordered broadcasts in flight to one receiver: the download's
        // is held until the screen's first sync has announced its end (waiting on the store lets
        // the stand-in answer the sync meanwhile)
        boolean[] synced = {false};
        server.route(message.filePath, request -> {
            // The photo is served only if the release comes within the hold; a timed-out hold
            // answers null.
            return heldUntilReleased(synced) ? photo : null;
        });
        ChatActivity chat = open();
        releaseAfterFirstSync(synced);
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the photo fetched with the history", () -> messages.existsByServerId(message.id));
        // The history fetch and the sync both bring this message, and it must end up as a single
        // row.
        assertEquals("stored once, though the sync brings it too", 1, messages.getMessages(contact).size());
        Message received = messages.getMessageByServerId(message.id);
        // The download writes to mediaPath; its length matching the photo's means it finished.
        Loopback.waitFor("the photo downloaded", () -> new File(received.mediaPath).length() == photo.length);
        ImageView photoView = chat.findViewById((int) received.id).findViewById(R.id.imageMessagePhoto);
        // the row drawn before the download shows the pending image, whose tap only binds the photo
        Loopback.waitFor("the photo shown", () -> photoView.hasOnClickListeners()
                && shadowOf(photoView.getDrawable()).getCreatedFromResId() != R.mipmap.pending_image);
        photoView.performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void receivedVoiceNoteThatFailsToDownloadKeepsItsPlaceholder() throws Exception {
        signIn("1", "3055512345", true);
        Store.Message message = new Store.Message();
        synchronized (server.store) {
            message.id = server.store.nextId();
            message.fromUserId = ana.id;
            message.toUserId = me.id;
            message.fileType = "A";
            message.fileName = "nota.amr";
            message.filePath = "/archivos/m" + message.id + "_nota.amr";
            message.date = server.store.now() - 60;
            server.store.messages.put(message.id, message);
        }
        // The server fails to deliver the file (an error 500). As for the photo, the download is
        // answered only after the screen's first sync has announced its end.
        boolean[] synced = {false};
        boolean[] asked = {false};
        server.route(message.filePath, request -> {
            // Once released (or timed out), the route records that the download was asked for and
            // then fails it.
            heldUntilReleased(synced);
            asked[0] = true;
            // Throwing from the route is how the server fails the request.
            throw new FileNotFoundException(message.filePath);
        });
        ChatActivity chat = open();
        releaseAfterFirstSync(synced);
        MessageDao messages = new MessageDao(context, me.id);
        Loopback.waitFor("the voice note fetched with the history", () -> messages.existsByServerId(message.id));
        Message received = messages.getMessageByServerId(message.id);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait asks for three things: the request was made, the AsyncTask pool has no task
        // still running, and the row is drawn. Only then is the failure's outcome on screen to
        // check.
        Loopback.waitFor("the download failed", () -> asked[0] && pool.getActiveCount() == 0
                && chat.findViewById((int) received.id) != null);
        // A wait whose condition already holds, so the result the failed task posted gets to run.
        Loopback.waitFor("its result handled", () -> true);

        View row = chat.findViewById((int) received.id);
        ImageView placeholder = row.findViewById(R.id.imageMessagePhoto);
        assertEquals("the tap-to-download placeholder", View.VISIBLE, placeholder.getVisibility());
        // After the failure the row still shows the audio placeholder rather than a downloaded
        // note.
        assertEquals(R.mipmap.pending_audio, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rechargeRequestSentAfterConfirmation() throws Exception {
        signIn("53", "55500001", false);
        ChatActivity chat = open();
        chat.findViewById(R.id.requestRechargeIcon).performClick();
        // The negative button of the app's dialog is the one that asks for the account's email.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The account screen is started from a posted task, so the main looper is run before
        // reading the start queue.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult confirm = shadowOf(chat).getNextStartedActivityForResult();
        ConfirmInternetAccountActivity account = Robolectric.buildActivity(ConfirmInternetAccountActivity.class,
                confirm.intent).setup().get();
        ((EditText) account.findViewById(R.id.editEmail)).setText("pepe@nauta.com.cu");
        account.findViewById(R.id.buttonSave).performClick();
        assertTrue(account.isFinishing());
        shadowOf(chat).receiveResult(confirm.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        // The request is sent as a plain text message: a fixed first line, then the email entered.
        assertEquals("[Solicitud de recarga Nauta]\npepe@nauta.com.cu", sentMessage().text);
    }

    @Test
    public void numbersAndNautaMailsAreLinks() throws Exception {
        synchronized (server.store) {
            // Registered under the store's lock, and before signIn, with reliable set to 1.
            server.store.addUser("1", "3055512345").reliable = 1;
        }
        signIn("1", "3055512345", true);
        // Stored as received from Ana, with one local number and one nauta address in the text.
        Message text = stored(ana, me, "Llama al 51234567 o recarga pepe@nauta.com.cu");
        ChatActivity chat = open();
        TextView view = chat.findViewById((int) text.id).findViewById(R.id.textMessageText);
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        // One link for the number and one for the address, in that order.
        assertEquals(2, links.length);
        links[0].onClick(view);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.optionMessage).performClick();
        Contact other = (Contact) shadowOf(chat).getNextStartedActivityForResult().intent.getSerializableExtra("contact");
        // The 8-digit number gets the "+53" prefix, and the contact is saved, giving it a positive
        // id.
        assertEquals("+5351234567", other.phone);
        assertTrue(other.id > 0);
        links[1].onClick(view);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.optionRecharge).performClick();
        Intent recharge = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), recharge.getComponent().getClassName());
        // Only the part before "@" is passed to the recharge page.
        assertEquals("pepe", recharge.getStringExtra(WebViewActivity.nautaExtra));
    }

    @Test
    public void menuCallsAndRechargesContact() throws Exception {
        synchronized (server.store) {
            Store.User user = server.store.addUser("1", "3055512345");
            user.reliable = 1;
            // A balance of 120 is set before signIn, and the call from the menu is started at
            // once.
            user.balanceCall = 120;
        }
        signIn("1", "3055512345", true);
        ChatActivity chat = open();
        shadowOf(chat).clickMenuItem(R.id.action_call);
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
        // Both the call and the recharge target the chat contact's number with its "+53" prefix.
        assertEquals("+5355512345", call.getStringExtra("phone"));
        shadowOf(chat).clickMenuItem(R.id.action_recharge);
        Intent recharge = shadowOf(chat).getNextStartedActivity();
        assertEquals("+5355512345", recharge.getStringExtra(WebViewActivity.phoneExtra));
    }

    /** Holds a download's answer, waiting on the store's lock, until it is released or 10 s pass. */
    private boolean heldUntilReleased(boolean[] released) throws InterruptedException {
        // Runs on the server's thread. wait releases the store's lock, so the server can answer
        // other requests, such as the sync, while this one is held.
        synchronized (server.store) {
            long end = System.currentTimeMillis() + 10_000;
            while (!released[0] && System.currentTimeMillis() < end) {
                // The timeout is kept at least 1 ms, since wait(0) would wait with no limit once
                // the deadline is reached.
                server.store.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            // True if released, false if the 10 s ran out first.
            return released[0];
        }
    }

    /** Releases the held download once the screen's first sync has announced its end. */
    private void releaseAfterFirstSync(boolean[] released) {
        // lastCheckTime above 0 with checkRunning false means a sync has started and finished
        // since the screen opened.
        Loopback.waitFor("the first sync", () -> BaseActivity.lastCheckTime > 0 && !BaseActivity.checkRunning);
        synchronized (server.store) {
            released[0] = true;
            // Set and notified under the same lock the holder waits on, so a held request cannot
            // miss the release.
            server.store.notifyAll();
        }
    }
}
