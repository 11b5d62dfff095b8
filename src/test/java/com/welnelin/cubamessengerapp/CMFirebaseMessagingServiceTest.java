/*
 * Runs CMFirebaseMessagingService against the loopback API stub with external storage reported
 * mounted, and checks what each data push leads to. A push's message text starts with
 * Notificacion, RecargaLLamadas or RecargaCuba, or is a JSON array of messages. Results are read
 * from the notification and job scheduler shadows, the app SessionManager, shared preferences and
 * the per-user DaoHolder. Work done off the main thread is awaited with Loopback.waitFor, and the
 * service is created on the first push and reused for later pushes in the same test.
 */
package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.firebase.messaging.RemoteMessage;
import com.welnelin.cubamessengerapp.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.contacts.DaoHolder;
import app.media.SessionManager;
import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class CMFirebaseMessagingServiceTest {

    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private CMFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A data message as FCM hands it to the service, with no screen of the app open. */
    private void push(String message) {
        // Created once per test, so all pushes of a test reach one service instance.
        if (service == null) {
            service = Robolectric.buildService(CMFirebaseMessagingService.class).create().get();
        }
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", message).build());
        // Runs work posted to the main thread before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text null, so a comparison fails with a
        // message rather than a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    @Test
    public void eachPushKindReachesNoticeReceiver() throws Exception {
        Store.User me = Loopback.signIn(server, "1", "5550100");
        SessionManager session = SessionManager.getInstance(context);

        // The Notificacion prefix is stripped: the notice text is what follows it, posted on the
        // Notificaciones channel and kept in the session.
        push("Notificacion: Mañana hay mantenimiento.");
        // NoticeReceiver works on its own thread: the notice is kept after it is posted.
        Loopback.waitFor("the notice", () -> notifications().size() == 1 && session.getNotification() != null);
        Notification notice = notifications().getAllNotifications().get(0);
        assertEquals("Mañana hay mantenimiento.", text(notice, Notification.EXTRA_TEXT));
        assertEquals("Notificaciones", notice.getChannelId());
        assertEquals("Mañana hay mantenimiento.", session.getNotification());

        // The number after the prefix becomes the call balance, 25 here, and the balance alert
        // flag is set to 1.
        push("RecargaLLamadas: 25");
        Loopback.waitFor("the call balance and its alert",
                () -> session.getBalanceCall() == 25 && session.getBalanceCallAlert() == 1);

        // The text after the prefix is kept as is in the AppLogin preferences under RecargaCuba.
        push("RecargaCuba: 2025-03-01 10:00");
        Loopback.waitFor("the recharge date", () -> "2025-03-01 10:00".equals(context
                .getSharedPreferences("AppLogin", Context.MODE_PRIVATE).getString("RecargaCuba", "")));

        // Seconds since the epoch, the unit the message's date field uses here.
        long now = System.currentTimeMillis() / 1000;
        push("[{\"id\":901,\"date\":" + now + ",\"text\":\"Hola\",\"received\":true,"
                + "\"country_code\":\"53\",\"phone_number\":\"55512345\"}]");
        Loopback.waitFor("the message notice", () -> notifications().size() == 2);
        // The notification id is the sender contact's id, found by the phone built from
        // country_code and phone_number: 53 and 55512345 give +5355512345. The title names that
        // number and the text is the message body.
        Notification message = notifications().getNotification(
                (int) new DaoHolder(context, me.id).contacts.findByPhone("+5355512345").id);
        assertEquals("Nuevo mensaje de +5355512345", text(message, Notification.EXTRA_TITLE));
        assertEquals("Hola", text(message, Notification.EXTRA_TEXT));
        assertTrue(new DaoHolder(context, me.id).messages.existsByServerId(901));
        // ... and the ping that tells the server the message arrived is scheduled.
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Loopback.waitFor("the ping job", () -> jobs.getPendingJob(1) != null);
        assertEquals(PingJobService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
    }

    @Test
    public void noticeWhileHomeIsOpenIsShownByTheScreen() throws Exception {
        Loopback.signIn(server, "1", "5550100");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        push("Notificacion: Hay ofertas.");
        // BaseActivity took the broadcast: a dialog and the toolbar icon, no system notification.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hay ofertas.", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.toolbarNotification).getVisibility());
        assertEquals("Hay ofertas.", SessionManager.getInstance(context).getNotification());
        assertEquals(0, notifications().size());

        // a trailing ". Label: link." becomes a button; a link that nothing opens is only logged
        shadowOf(home.getApplication()).checkActivities(true);
        // The trailing label-and-link sentence is split off: the dialog keeps the two sentences
        // before it, and the label Ver goes on the negative button.
        push("Notificacion: Hay ofertas. Más info. Ver: cmapp://nada.");
        AlertDialog withButton = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hay ofertas. Más info.", shadowOf(withButton).getMessage().toString());
        Button open = withButton.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Ver", open.getText().toString());
        open.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newTokenIsUploadedAndKept() throws Exception {
        Store.User me = Loopback.signIn(server, "1", "5550100");
        service = Robolectric.buildService(CMFirebaseMessagingService.class).create().get();

        // The new token must reach the signed-in user on the stub server and be stored in the
        // session; both happen off the test thread, hence the waits.
        service.onNewToken("fcm-token-2");
        Loopback.waitFor("the token on the server", () -> "fcm-token-2".equals(me.pushToken));
        Loopback.waitFor("the token kept", () -> "fcm-token-2".equals(SessionManager.getInstance(context).getToken()));
    }

    @Test
    public void pushForNoSessionIsDropped() throws Exception {
        // No user is signed in, so the push must post nothing and keep no notice.
        push("Notificacion: Hola");
        assertEquals(0, notifications().size());
        assertNull(SessionManager.getInstance(context).getNotification());
    }
}
