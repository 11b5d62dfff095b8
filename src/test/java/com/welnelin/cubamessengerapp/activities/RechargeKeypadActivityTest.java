/*
 * Checks that the phone and Nauta recharge screens start WebViewActivity with the right type, and
 * that the page it then loads is on the local server with the number or account and the session
 * token in its path. setUp signs in and keeps the newest token; loadedUrl builds the started
 * WebViewActivity from its intent and reads its WebView's last loaded URL. tap and startedActivity
 * are shared from CallingActivityTest.
 */
package com.welnelin.cubamessengerapp.activities;

import static com.welnelin.cubamessengerapp.activities.CallingActivityTest.startedActivity;
import static com.welnelin.cubamessengerapp.activities.CallingActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Recharges: the phone and Nauta recharge screens open WebViewActivity on their
 * recharge pages.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeKeypadActivityTest {

    private ApiServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
        Store.User me = Loopback.signIn(server, "53", "55512345");
        // The last token in the list is the one the latest sign-in added, which the page URL must
        // carry.
        token = me.tokens.get(me.tokens.size() - 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void phoneRechargeOpensTheCellPageForTheNumber() {
        RechargeKeypadActivity keypad =
                Robolectric.buildActivity(RechargeKeypadActivity.class).setup().get();
        ((EditText) keypad.findViewById(R.id.phone)).append("55512399");
        tap(keypad.findViewById(R.id.rechargeButton));

        Intent page = startedActivity(keypad, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_PHONE,
                page.getSerializableExtra(WebViewActivity.typeExtra));
        // Only the URL up to ?t= is checked.
        assertTrue(loadedUrl(page).startsWith("https://" + server.host()
                + "/pagar/v2/recarga-celular/55512399/" + token + "?t="));
    }

    @Test
    public void nautaRechargeOpensTheNautaPageForTheAccount() {
        RechargeNautaActivity screen =
                Robolectric.buildActivity(RechargeNautaActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.email)).setText("pepe@nauta.cu");
        tap(screen.findViewById(R.id.button));

        Intent page = startedActivity(screen, WebViewActivity.class);
        assertEquals(WebViewActivity.WebViewType.RECHARGE_CONTACT_NAUTA,
                page.getSerializableExtra(WebViewActivity.typeExtra));
        assertTrue(loadedUrl(page).startsWith("https://" + server.host()
                + "/pagar/v2/recarga-nauta/pepe/" + token + "?t="));
    }

    @Test
    public void emptyNautaAccountIsRefused() {
        RechargeNautaActivity screen =
                Robolectric.buildActivity(RechargeNautaActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.email);
        View button = screen.findViewById(R.id.button);
        // Taps with the field empty from the start, then again after typing and clearing, so both
        // the initial and the cleared state are covered.
        tap(button);
        email.setText("pepe");
        email.setText("");
        tap(button);
        // A cleared field leaves the button disabled.
        assertFalse(button.isEnabled());
        // Neither tap started the page screen.
        assertNull(startedActivity(screen, WebViewActivity.class));
    }

    /** Opens the page screen as Android would and returns the URL its WebView loads. */
    private static String loadedUrl(Intent page) {
        // setup() runs the screen through its lifecycle, so its WebView has loaded the URL built
        // from the intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
