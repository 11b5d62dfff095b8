package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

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

import java.util.regex.Pattern;

/** Each web page opens on its URL, with the signed-in user's token where the page takes one. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startApi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesOpenOnTheirUrlWithTheToken() throws Exception {
        Store.User user = Loopback.signIn(server, "1", "3055550100");
        user.reliable2 = 1;   // recharge pages enabled
        // The token this test expects in every URL is the one at index 1 of user.tokens, taken
        // after this second sign-in made with reliable2 set.
        Loopback.signIn(server, "1", "3055550100");
        String token = user.tokens.get(1);
        // setup() runs the activity through its lifecycle up to resumed and visible, so click
        // listeners and the open methods are ready.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String base = "https://" + server.host();

        settings.findViewById(R.id.llPaymentMethod).performClick();
        assertEquals(base + "/pagar/v2/tarjetas/" + token, loaded(settings));
        // The drawer's items call these (HomeActivity's listener).
        settings.openTransactions(null);
        // An exact match, so the p parameter must be sent empty.
        assertEquals(base + "/app/transacciones/?auth=" + token + "&p=", loaded(settings));
        settings.openSupport(null);
        assertEquals(base + "/app/soporte/?auth=" + token, loaded(settings));
        settings.openHelp(null);
        // The t value changes, so only its digits are checked: ".../?t=1234" matches, while
        // ".../?t=" or ".../?t=x" does not.
        assertTrue(loaded(settings).matches(Pattern.quote(base + "/app/ayuda/android/11.13/?t=") + "\\d+"));
        // Call and message history, from the balance links and the low-balance dialog.
        settings.openRechargeCalls();
        assertTrue(loaded(settings).matches(Pattern.quote(base + "/pagar/v2/llamadas/" + token + "?t=") + "\\d+"));
        settings.openRechargeMessages();
        assertTrue(loaded(settings).matches(Pattern.quote(base + "/pagar/v2/mensajes/" + token + "?t=") + "\\d+"));
    }

    @Test
    public void privacyOpensFromTheLoginScreen() {
        // No sign-in is needed here, and the privacy URL carries no token.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.textLoginPrivacy).performClick();
        assertEquals("https://" + server.host() + "/app/politica_privacidad/android.php", loaded(login));
    }

    /** Opens the web page the screen just started and returns the URL its WebView was given. */
    private static String loaded(Activity from) {
        Activity page = SettingsActivityTest.follow(from);
        // Checked before the cast below, so a wrong target screen fails with a plain assertion
        // error.
        assertTrue(page instanceof WebViewActivity);
        // The WebView's shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
