/*
 * Tests the balance screens against the local stub API with a user holding a known balance,
 * reading shown text, started intents and dialogs through Robolectric shadows. setUp swaps both
 * the app's static API_URL and RequestParams.apiUrl to the stub server, and tearDown restores the
 * saved value to both. The Google Play tests cannot use the billing flow here. They hand the
 * screen purchases directly through onPurchasesUpdated and then read the balance the stub server
 * credits, taking the store's lock. Several checks look for CheckService having been started, the
 * service that reports the balance again.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.CallingActivityTest.startedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.welnelin.cubamessengerapp.CheckService;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * The legacy balance page, the add-credit page (card, PayPal) and credit bought through
 * Google Play, whose billing service the host lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private String apiUrl;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        // Saved before the swap so tearDown can put the same value back into both statics.
        apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = "https://" + server.host() + "/api/api.php";
        RequestParams.apiUrl = com.welnelin.cubamessengerapp.app.AppConfig.API_URL;
        user = server.store.addUser("34", "612345678");
        user.email = "ana@example.com";
        // 12.5 is the starting point for every balance assertion; the purchases below add 20 or 10
        // to it.
        user.balance = 12.5;
        user.balanceCall = 300;
        user.reliable2 = 1;
        Loopback.signIn(server, "34", "612345678");
    }

    @After
    public void tearDown() {
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = apiUrl;
        RequestParams.apiUrl = apiUrl;
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the legacy check service (which reports the balance) was started since last asked. */
    private boolean checkServiceStarted() {
        // getNextStartedService removes each intent it returns, so one call consumes the queue up
        // to the first CheckService, and the next call sees only services started after that.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (CheckService.class.getName().equals(started.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void click(View view) {
        view.performClick();
        Loopback.waitFor("the click", () -> true);
    }

    @Test
    public void balancePageOpensFromTheSettingsAndFollowsTheCheckedBalance() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get().findViewById(R.id.navigation_settings));
        // The settings page appears some time after the tab click, so its textBalance is polled
        // for rather than read at once.
        Loopback.waitFor("the settings", () -> main.get().findViewById(R.id.textBalance) != null);
        click(main.get().findViewById(R.id.textBalance));
        Intent intent = startedActivity(main.get(), BalanceActivity.class);
        // Pausing MainActivity puts it in the background, as it would be once the balance page
        // opens on top.
        main.pause();

        BalanceActivity screen = Robolectric.buildActivity(BalanceActivity.class, intent).setup().get();
        // 12.5 is shown with a comma as the decimal sign and two decimals.
        assertEquals("$ 12,50", text(screen, R.id.textBalance));
        // The balanceCall of 300 from setUp is shown as "5".
        assertEquals("5", text(screen, R.id.textBalanceCall));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.webBalance)).getLastLoadedUrl()
                .startsWith(com.welnelin.cubamessengerapp.app.AppConfig.BALANCE_URL));

        // What the check service announces after a check
        app.sendOrderedBroadcast(new Intent("com.welnelin.cubamessengerapp.Broadcast")
                .putExtra("action", "balance").putExtra("balance", 20.5f).putExtra("balance_call", 0)
                .setPackage(app.getPackageName()), null);
        // The broadcast carries balance 20.5 and balance_call 0, so the text follows to "$ 20,50"
        // and the zero call balance hides its whole row.
        Loopback.waitFor("the new balance", () -> "$ 20,50".equals(text(screen, R.id.textBalance)));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutBalanceCall).getVisibility());
        assertFalse(screen.findViewById(R.id.textBalanceCall).isShown());
    }

    @Test
    public void addCreditOpensTheCardPageOrPayPalForTheTappedAmount() {
        BalanceAddActivity screen = Robolectric.buildActivity(BalanceAddActivity.class).setup().get();
        assertEquals("$ 12,50", text(screen, R.id.textBalance));

        click(screen.findViewById(R.id.textAdd20));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For this user the Google Play button is hidden, which leaves card and PayPal.
        assertEquals(View.GONE, dialog.findViewById(R.id.buttonPayGP).getVisibility());
        click(dialog.findViewById(R.id.buttonPayCard));
        Intent page = startedActivity(screen, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_MESSAGES, page.getSerializableExtra("type"));
        // The tapped amount travels as the string "20", beside a page type of RECHARGE_MESSAGES.
        assertEquals("20", page.getStringExtra("amount"));

        click(screen.findViewById(R.id.textAdd30));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonPayPal));
        // PayPal opens as an ACTION_VIEW intent whose URL carries the user's e-mail and the tapped
        // amount, 30.
        Intent paypal = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paypal.getAction());
        assertTrue(paypal.getDataString().contains("ana@example.com&amount=30&"));

        // A paid card page: the balance is checked again
        shadowOf(screen).receiveResult(page, Activity.RESULT_OK, null);
        // Only a RESULT_OK from the card page is exercised here; it starts CheckService so the new
        // balance is fetched.
        assertTrue(checkServiceStarted());
    }

    /** A purchase of product as Google Play hands it to the app, signed with the store's key. */
    private Purchase purchase(String product, String token, boolean signed) throws Exception {
        // The token also forms the orderId; purchaseState 0 and acknowledged false describe a
        // fresh purchase.
        String json = new JSONObject().put("orderId", "GPA.0001-" + token).put("packageName", app.getPackageName())
                .put("productId", product).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(server.store.playKeys().getPrivate());
        // With signed false, the signature covers the JSON plus a trailing space, so it is a real
        // RSA signature that does not match the JSON the Purchase carries.
        signature.update((signed ? json : json + " ").getBytes(StandardCharsets.UTF_8));
        // Purchase takes the original JSON and the Base64 signature, the same pair Google Play
        // hands to the app.
        return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
    }

    private static BillingResult ok() {
        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    @Test
    public void playBillingStaysUnpaidUntilAPurchaseIsCreditedByTheServer() throws Exception {
        Intent intent = new Intent(app, BalanceAddGooglePlayActivity.class).putExtra("value", 1);
        BalanceAddGooglePlayActivity screen =
                Robolectric.buildActivity(BalanceAddGooglePlayActivity.class, intent).setup().get();
        Loopback.waitFor("the billing service", () -> true);
        assertEquals("200 mensajes", text(screen, R.id.textAddGPMessages));
        // A product value of 1 shows 200 messages for 26.00 USD.
        assertEquals("Pagar 26.00 USD", text(screen, R.id.buttonAddGP));

        // No billing service here: nothing can be bought
        click(screen.findViewById(R.id.buttonAddGP));
        AlertDialog notReady = ShadowAlertDialog.getLatestAlertDialog();
        // Without a connected billing service the buy button only shows this dialog, and the
        // balance stays at 12.5.
        assertEquals(app.getString(R.string.NotReadyGooglePlayPay), shadowOf(notReady).getMessage());
        assertEquals(12.5, user.balance, 0.001);

        // A signed creditos_20 purchase raises the balance from 12.5 to 32.5.
        screen.onPurchasesUpdated(ok(), Collections.singletonList(purchase("creditos_20", "t-20", true)));
        Loopback.waitFor("the purchase credited", () -> {
            // The stub server changes user.balance on its own thread, so the read takes the
            // store's lock.
            synchronized (server.store) {
                return user.balance > 12.5;
            }
        });
        assertEquals(32.5, user.balance, 0.001);
        // After crediting, the screen starts CheckService so the shown balance catches up.
        Loopback.waitFor("the balance checked again", this::checkServiceStarted);
    }

    @Test
    public void playPurchaseIsCreditedOnceAndOnlyWhenTheStoreSignedIt() throws Exception {
        BalanceAddGooglePlayActivity screen =
                Robolectric.buildActivity(BalanceAddGooglePlayActivity.class).setup().get();
        screen.onPurchasesUpdated(ok(), Collections.singletonList(purchase("creditos_10", "t-10", true)));
        Loopback.waitFor("the purchase credited", () -> {
            synchronized (server.store) {
                return user.balance > 12.5;
            }
        });

        // There are two refusals: the same token t-10 again, and a new t-30 whose signature does
        // not match its JSON.
        for (Purchase refused : new Purchase[] {purchase("creditos_10", "t-10", true),
                purchase("creditos_30", "t-30", false)}) {
            // Clearing the last dialog first makes the wait below see only the dialog this
            // purchase produces.
            ShadowAlertDialog.reset();
            screen.onPurchasesUpdated(ok(), Collections.singletonList(refused));
            Loopback.waitFor("the error shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                    .contains("0xe3.1"));
        }
        // Only the first creditos_10 counted: 12.5 + 10 = 22.5.
        assertEquals(22.5, user.balance, 0.001);
        // The credited token t-10 stays recorded in the store's playPurchases.
        assertNotNull(server.store.playPurchases.get("t-10"));
    }
}
