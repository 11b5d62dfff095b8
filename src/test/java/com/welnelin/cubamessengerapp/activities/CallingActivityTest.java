/*
 * Tests outgoing calls against a local API server started by Loopback, with a SinchService
 * instance bound into the application so that every call screen shares one calling client. Each
 * test signs in, opens a screen through Robolectric, taps views and then waits on the client or
 * the server's store for the outcome. The test plays the callee itself by driving the returned
 * Call object (progress, establish). The helpers dial and answerMicrophoneRequest need the number
 * to be dialled before the microphone dialog is answered; startedActivity and
 * startedOngoingCallService use up the start queues they search.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.OngoingCallService;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import app.contacts.CallDao;
import app.contacts.DaoHolder;
import app.contacts.DatabaseHelper;
import app.media.ProgressTonePlayer;
import app.media.SessionManager;
import app.model.Contact;
import config.AppConfig;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Calls: from the call keypad through BaseActivity.callContact to CallingActivity, and
 * from a contact's call screen (CallActivityBase), with the calling service's stand-in playing the
 * callee's side.
 */
@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {

    /**
     * All screens, services and shadows in a test share this application, so permissions and
     * bindings set on it reach every activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, with its own store; tearDown stops it.
        server = Loopback.startApi();
        // The signed-in user: country "53", number "55512345". Its 300 units of call balance are
        // what the balance assertions count down from.
        me = server.store.addUser("53", "55512345");
        me.balanceCall = 300;
        me.reliable2 = 1;
        // What Android does on bindService: the call screens get SinchService's binder.
        SinchService sinch = Robolectric.buildService(SinchService.class).create().get();
        // Binding is only recorded against this component name, so any other service the screens
        // bind gets no binder from this shadow.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SinchService.class), sinch.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callGoesThroughAndIsReportedOnHangUp() throws Exception {
        Loopback.signIn(server, "53", "55512345");
        // The server's "ringtone" setting, as a sync stores it: the progress tone is played.
        new DaoHolder(app, me.id).config.putString(AppConfig.PREF_RINGTONE, "1");
        // The keypad field already holds the "53" prefix, so the client calls "5355512399". The
        // client's own id is the user's numeric id as text.
        CallingActivity screen = dial("55512399");
        SinchClient client = screen.getSinchServiceBinder().getClient();
        assertEquals(String.valueOf(me.id), client.getUserId());
        Call call = client.getCallController().getLastCall();
        assertEquals("5355512399", call.getRemoteUserId());
        // Hand the started service to Robolectric, which otherwise only records the start;
        // notification 5 appears only once onStartCommand has run.
        ServiceController<OngoingCallService> ongoing = startedOngoingCallService();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(5));

        call.progress();
        Loopback.waitFor("the callee's phone ringing", () -> call.getState() == CallState.PROGRESSING);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, progressTone(screen).getPlayState());
        call.establish();
        // callStart is set once the screen sees the call established, and the tone player drops
        // its track at that point.
        Loopback.waitFor("the call established", () -> screen.callStart > 0);
        assertNull(progressTone(screen));
        // Under Robolectric this moves the clock forward 65 s, so the counter and the reported
        // duration both come out near 65.
        SystemClock.sleep(65_000);
        TextView duration = screen.findViewById(R.id.textCallDuration);
        // The wait lets the screen's timer tick once more, so it reads 01:06 rather than the 01:05
        // the sleep alone gives.
        Loopback.waitFor("the time counted", () -> "01:06".equals(duration.getText().toString()));
        assertEquals("3 minutos disponibles",
                ((TextView) screen.findViewById(R.id.textMinutes)).getText().toString());

        tap(screen.findViewById(R.id.imageHangup));
        // The balance goes from 300 to 180, a charge of 120 for a 65-second call. The phone and
        // the server must agree on it.
        Loopback.waitFor("the call-ended report", () -> screen.isFinishing()
                && SessionManager.getInstance(app).getBalanceCall() == 180);
        // Only one call is placed in this test, so the store's first call is the reported one.
        Store.Call reported = server.store.calls.values().iterator().next();
        assertEquals(call.getCallId(), reported.providerId);
        assertEquals("+5355512399", reported.phone);
        assertEquals(65, reported.duration);
        assertEquals(180, me.balanceCall);
        assertTrue(new CallDao(app, me.id).hasCall(call.getCallId()));
        // The next sync brings the same call back: it stays one row.
        BaseActivity.lastCheckTime = 0;
        screen.runCheckService();
        Loopback.waitFor("the sync", () -> !BaseActivity.checkRunning);
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(app, me.id), "calls"));
        // Hanging up stopped OngoingCallService; destroying it through the controller removes its
        // notification.
        assertEquals(OngoingCallService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ongoing.destroy();
        assertNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void muteAndSpeakerChangeTheAudioState() throws Exception {
        Loopback.signIn(server, "53", "55512345");
        CallingActivity screen = dial("55512399");
        SinchClient client = screen.getSinchServiceBinder().getClient();
        client.getCallController().getLastCall().establish();
        Loopback.waitFor("the call established", () -> screen.callStart > 0);
        AudioController audio = client.getAudioController();

        // Each tap toggles its state, so the second pair of taps puts mute and speaker back to
        // off.
        tap(screen.findViewById(R.id.imageMute));
        assertTrue(audio.isMuted());
        tap(screen.findViewById(R.id.imageSpeaker));
        assertTrue(audio.isSpeakerOn());
        tap(screen.findViewById(R.id.imageMute));
        tap(screen.findViewById(R.id.imageSpeaker));
        assertFalse(audio.isMuted());
        assertFalse(audio.isSpeakerOn());
        tap(screen.findViewById(R.id.imageHangup));
        Loopback.waitFor("the call ended", screen::isFinishing);
    }

    @Test
    public void userWithoutBalanceGetsTheDialogAndNoCall() throws Exception {
        // Set before signing in, so the session picks up a zero balance.
        me.balanceCall = 0;
        Loopback.signIn(server, "53", "55512345");
        CallKeypadActivity keypad = typeNumber("55512399");
        tap(keypad.findViewById(R.id.imageCall));
        answerMicrophoneRequest(keypad);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.InsufficientBalance), shadowOf(dialog).getTitle());
        // Nothing opens the call screen before the dialog is answered. This search uses up the
        // start queue, so the recharge search below only sees later starts.
        assertNull(startedActivity(keypad, CallingActivity.class));
        // The negative button is the one that opens the recharge page, with the calls type.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Loopback.waitFor("the dialog answered", () -> true);
        Intent recharge = startedActivity(keypad, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_CALLS,
                recharge.getSerializableExtra(WebViewActivity.typeExtra));
    }

    @Test
    public void emptyNumberIsRefused() throws Exception {
        Loopback.signIn(server, "53", "55512345");
        CallKeypadActivity keypad = typeNumber("");
        tap(keypad.findViewById(R.id.imageCall));
        // With no number, no microphone dialog and no balance dialog are shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(startedActivity(keypad, CallingActivity.class));
    }

    @Test
    public void numberPastedWithoutThePrefixIsRefused() throws Exception {
        Loopback.signIn(server, "53", "55512345");
        // With the microphone already granted, only the number itself decides whether a call
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CallKeypadActivity keypad = typeNumber("");
        EditText phone = keypad.findViewById(R.id.phone);
        // a number copied as the dial screen writes it: the field goes back to the prefix alone
        phone.setText("+53-55512399");
        // The field keeps only the "+53 " prefix, so the tap has no number to call.
        assertEquals("+53 ", phone.getText().toString());
        tap(keypad.findViewById(R.id.imageCall));
        assertNull(startedActivity(keypad, CallingActivity.class));
    }

    @Test
    public void callScreenOfAContactGetsItsCallingIdAndHandsTheCallOn() throws Exception {
        Loopback.signIn(server, "53", "55512345");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Contact contact = new Contact();
        contact.name = "Pepe";
        contact.phone = "+5355512399";
        // As MainActivity.startCall opens it for a saved contact.
        Intent intent = new Intent(app, CallActivity.class)
                .putExtra("contact", contact).putExtra("phone", contact.phone);
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        View callButton = screen.findViewById(R.id.callButton);
        Loopback.waitFor("the calling client started", callButton::isEnabled);
        // Through this path the client's user id is the server's sinchId; on the keypad path it is
        // the numeric user id.
        assertEquals(me.sinchId, screen.getSinchServiceBinder().getClient().getUserId());

        tap(callButton);
        Intent next = startedActivity(screen, CallingActivity.class);
        Call call = screen.getSinchServiceBinder().getClient().getCallController().getLastCall();
        // The call is placed by CallActivity, and only its id is passed on. CallingActivity must
        // find the same Call object through the shared client by that id.
        assertEquals(call.getCallId(), next.getStringExtra("callId"));
        CallingActivity calling = Robolectric.buildActivity(CallingActivity.class, next).setup().get();
        Loopback.waitFor("the call rejoined", () -> calling.call == call);
    }

    /** Opens the call keypad as ContactsActivity does and types digits after the prefix. */
    private CallKeypadActivity typeNumber(String digits) {
        CallKeypadActivity keypad = Robolectric.buildActivity(CallKeypadActivity.class).setup().get();
        ((EditText) keypad.findViewById(R.id.phone)).append(digits);
        return keypad;
    }

    /** Calls the number from the keypad, lets the app have the microphone, and opens the call screen. */
    private CallingActivity dial(String digits) {
        CallKeypadActivity keypad = typeNumber(digits);
        tap(keypad.findViewById(R.id.imageCall));
        answerMicrophoneRequest(keypad);
        // The intent is only recorded by Robolectric; building the activity from it is what runs
        // the call screen.
        Intent next = startedActivity(keypad, CallingActivity.class);
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, next).setup().get();
        // The screen places its call asynchronously, so callers get a screen whose call is already
        // set.
        Loopback.waitFor("the call placed", () -> screen.call != null);
        return screen;
    }

    /** The next screen activity started of the given class, or null. */
    static Intent startedActivity(android.app.Activity activity, Class<?> type) {
        Intent next;
        do {
            // Each read removes the intent from the queue, including the ones skipped. Null means
            // none of the right class was left.
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && (next.getComponent() == null
                || !type.getName().equals(next.getComponent().getClassName())));
        return next;
    }

    /** Accepts the app's microphone dialog and grants the permission as the system would. */
    private void answerMicrophoneRequest(BaseActivity activity) {
        // The app shows its own explanation dialog before asking the system; its positive button
        // issues the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Loopback.waitFor("the dialog answered", () -> true);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // the same request code 101.
        activity.onRequestPermissionsResult(101, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /** Runs OngoingCallService the way Android runs the service the call screen started. */
    private ServiceController<OngoingCallService> startedOngoingCallService() {
        Intent started;
        do {
            // Other started services are skipped and taken off the queue.
            started = shadowOf(app).getNextStartedService();
        } while (!OngoingCallService.class.getName().equals(started.getComponent().getClassName()));
        // Flags 0 and start id 1, as for a single first start.
        return Robolectric.buildService(OngoingCallService.class, started).create().startCommand(0, 1);
    }

    /** The progress tone CallingActivity's player is playing, or null. */
    private static AudioTrack progressTone(CallingActivity screen) throws Exception {
        // Reads two private fields by reflection: the screen's player, then that player's
        // AudioTrack. It returns null when the player holds no track.
        Field player = CallingActivity.class.getDeclaredField("audioRouter");
        player.setAccessible(true);
        Field track = ProgressTonePlayer.class.getDeclaredField("track");
        track.setAccessible(true);
        return (AudioTrack) track.get(player.get(screen));
    }

    /** A finger's tap: a view that is disabled or not clickable ignores it. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The UP comes 50 ms after the DOWN at the same point (1, 1), so the view sees a tap and
        // not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // On ACTION_UP a view posts its click rather than running it, and this wait gives the
        // posted click a chance to run before the caller checks its effects.
        Loopback.waitFor("the tap handled", () -> true);
    }
}
