/*
 * Drives the legacy main screen through Robolectric against a local API server. It checks that the
 * main screen's dial pads, contact picker and call-line screen hand the right extras to the next
 * screen. setUp seeds a signed-in user with a call balance, binds SinchService for the call
 * screens and builds MainActivity, and tearDown stops the server. Screens the main screen would
 * start are read back as intents with startedActivity and then built by hand from those intents,
 * so each step sees exactly the extras the real launch carries. Digits reach the pads through
 * dial, which taps keys found by their tag.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.CallingActivityTest.startedActivity;
import static com.welnelin.cubamessengerapp.activities.CallingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.SinchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.contacts.DaoHolder;
import app.model.Contact;
import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The legacy main screen's dial pads (a call, a phone recharge) and its contact picker, each
 * opened as the main screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCallsTest {

    /**
     * Shared application, used to bind SinchService, grant permissions, open the contact database
     * and send broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server must be running before signIn and before MainActivity is built, since both
        // talk to it.
        server = Loopback.startApi();
        Store.User user = server.store.addUser("34", "612345678");
        // The tests expect this balance of 300 to read as 5 minutes on the dial pad and on the
        // call-line screen.
        user.balanceCall = 300;
        user.reliable2 = 1;
        Loopback.signIn(server, "34", "612345678");
        // What Android does on bindService: the call screens get SinchService's binder.
        SinchService sinch = Robolectric.buildService(SinchService.class).create().get();
        // Robolectric then answers a bindService for SinchService with this binder, so the call
        // screens reach a real client instead of an empty binding.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SinchService.class), sinch.onBind(new Intent()));
        // Granted up front so the call screens find the microphone permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // setup runs the main screen through create, start and resume, so its tabs and buttons
        // exist before any tap.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the dial pad's keys for digits. */
    private static void dial(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each key is found by a tag equal to its digit, so dialling "51" taps the views
            // tagged "5" and then "1".
            tap(screen.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The dial screen the calls tab's keypad button opens, with its calling client started. */
    private CallDialActivity openCallDial() {
        tap(main.findViewById(R.id.navigation_calls));
        tap(main.findViewById(R.id.floatingActionKeyboard));
        // The keypad button only records the start request; the dial screen is built from that
        // intent on the next line.
        Intent intent = startedActivity(main, CallDialActivity.class);
        CallDialActivity screen = Robolectric.buildActivity(CallDialActivity.class, intent).setup().get();
        // Calls need a started client, so the screen is returned only once its binder exists and
        // reports the client started.
        Loopback.waitFor("the calling client started", () -> screen.getSinchServiceBinder() != null
                && screen.getSinchServiceBinder().isClientStarted());
        return screen;
    }

    @Test
    public void numberDialledFromTheCallsTabReachesTheCallScreen() {
        CallDialActivity screen = openCallDial();
        // The 300 on the account shows here as 5 minutes.
        assertEquals("Saldo: 5 min", text(screen, R.id.textCallBalanceKB));
        tap(screen.findViewById(R.id.buttonCallRecharge));
        assertEquals(WebViewActivity.WebViewType.RECHARGE_CALLS, startedActivity(screen, WebViewActivity.class)
                .getSerializableExtra(WebViewActivity.typeExtra));

        dial(screen, "51234567");
        // Eight digits show under a fixed +53 prefix; the call goes to the same digits with 53 in
        // front and no plus, while the next screen gets them with a plus.
        assertEquals("+53-51234567", text(screen, R.id.textPhoneNumber));
        tap(screen.findViewById(R.id.imageCall));

        Intent next = startedActivity(screen, CallingActivity.class);
        // The last call the Sinch client placed is matched against the call id passed to
        // CallingActivity, tying the started screen to the call actually made.
        Call call = screen.getSinchServiceBinder().getClient().getCallController().getLastCall();
        assertEquals("5351234567", call.getRemoteUserId());
        assertEquals(call.getCallId(), next.getStringExtra("callId"));
        assertEquals("+5351234567", next.getStringExtra("phone"));
    }

    @Test
    public void incompleteNumberIsNotCalled() {
        CallDialActivity screen = openCallDial();
        // Tapping call with nothing dialled, and again with only four digits, must start neither a
        // screen nor a call.
        tap(screen.findViewById(R.id.imageCall));
        dial(screen, "5123");
        tap(screen.findViewById(R.id.imageCall));

        assertNull(startedActivity(screen, CallingActivity.class));
        assertNull(screen.getSinchServiceBinder().getClient().getCallController().getLastCall());
    }

    @Test
    public void numberShortenedByDeleteIsNotCalled() {
        CallDialActivity screen = openCallDial();
        dial(screen, "61234567");
        // The delete key drops the last digit, leaving seven digits, one short of a callable
        // number.
        tap(screen.findViewById(R.id.kb_d));
        assertEquals("+53-6123456", text(screen, R.id.textPhoneNumber));
        tap(screen.findViewById(R.id.imageCall));

        assertNull(startedActivity(screen, CallingActivity.class));
    }

    @Test
    public void rechargeDialOpensTheRechargePageForACompleteNumber() {
        tap(main.findViewById(R.id.navigation_recharges));
        tap(main.findViewById(R.id.floatingActionKeyboard));
        Intent intent = startedActivity(main, RechargeDialActivity.class);
        RechargeDialActivity screen = Robolectric.buildActivity(RechargeDialActivity.class, intent).setup().get();

        // Four digits are refused; four more make the eight-digit number that opens the recharge
        // page.
        dial(screen, "5123");
        tap(screen.findViewById(R.id.imageCall));
        assertNull(startedActivity(screen, WebViewActivity.class));
        dial(screen, "4567");
        tap(screen.findViewById(R.id.imageCall));

        Intent page = startedActivity(screen, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_PHONE, page.getSerializableExtra("type"));
        assertEquals("+5351234567", page.getStringExtra("phone"));
        // A recharge made closes the dial pad with a result for the main screen
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void pickedContactReturnsToTheRechargesTabWhichOpensItsRechargePage() {
        // Contacts are stored per account, so the contact goes under the account the main screen
        // loaded.
        DaoHolder db = new DaoHolder(app, main.userData.accountId);
        Contact pedro = new Contact();
        pedro.name = "Pedro";
        pedro.phone = "+5351234567";
        db.contacts.insertContact(pedro);
        tap(main.findViewById(R.id.navigation_recharges));

        // On the recharges tab the new-recharge menu item opens the picker with the RECHARGE
        // action.
        shadowOf(main).clickMenuItem(R.id.action_new_recharge);
        Intent pick = startedActivity(main, SelectContactActivity.class);
        assertEquals(SelectContactActivity.ContactAction.RECHARGE, pick.getSerializableExtra("action"));
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        ViewGroup list = picker.findViewById(R.id.tableContactList);
        // Exactly one row, for the single contact stored above.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Pedro", ((TextView) row.findViewById(R.id.textContactName)).getText().toString());
        row.performClick();

        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the main screen by hand; that
        // result is what makes the main screen open the recharge page for the picked phone.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent page = startedActivity(main, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_PHONE, page.getSerializableExtra("type"));
        assertEquals("+5351234567", page.getStringExtra("phone"));
    }

    @Test
    public void callLineScreenCountsTheMinutesLeft() {
        Contact contact = new Contact();
        contact.name = "Pedro";
        contact.phone = "+5351234567";
        // The main screen is paused before the call-line screen opens, as it would be under
        // another screen.
        mainScreen.pause();
        // Opened as CallActivity is opened for a saved contact (nothing opens this one)
        Intent intent = new Intent(app, CallLineActivity.class)
                .putExtra("contact", contact).putExtra("phone", contact.phone);
        CallLineActivity screen = Robolectric.buildActivity(CallLineActivity.class, intent).setup().get();
        // The same 300 balance as on the dial pad, worded for this screen.
        assertEquals("5 minutos disponibles", text(screen, R.id.textMinutes));
        // The screen's own sync ends first (Robolectric mixes up ordered broadcasts in flight together)
        Loopback.waitFor("the screen's sync", () -> BaseActivity.lastCheckTime > 0 && !BaseActivity.checkRunning);

        // An ordered broadcast in the app's own package carrying a new call balance of 60, which
        // the screen should redraw in the singular form "1 minuto disponible".
        app.sendOrderedBroadcast(new Intent("com.welnelin.cubamessengerapp.Broadcast")
                .putExtra("action", "balance").putExtra("balance_call", 60)
                .setPackage(app.getPackageName()), null);
        Loopback.waitFor("the new balance", () -> "1 minuto disponible".equals(text(screen, R.id.textMinutes)));
    }
}
