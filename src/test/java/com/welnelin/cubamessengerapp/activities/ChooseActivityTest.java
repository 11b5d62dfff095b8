/*
 * Checks where the launch router sends the user: straight to the main screen when a session
 * exists, otherwise to a region choice that is saved and then routes to LoginActivity or
 * RegisterCubaActivity. Each test starts a local API server and reports an empty SIM operator name
 * before building ChooseActivity, and routed() waits for the router to start the next screen
 * because routing does not happen during setup.
 */
package com.welnelin.cubamessengerapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;


import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ApiServer;

/**
 * The legacy launch router.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The empty operator name set below is what the router sees in place of a SIM operator.
        server = Loopback.startApi();
        // A phone without a SIM card, outside Cuba, as a device reports it
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimOperatorName("");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Intent routed(ChooseActivity screen) {
        // Peeking leaves the intent queued, so the get below returns the same intent once one
        // exists.
        Loopback.waitFor("the router to open a screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void signedInSessionOpensMainScreen() throws Exception {
        // A signed-in session must skip the region choice entirely.
        Loopback.signIn(server, "34", "612345678");

        ChooseActivity screen = Robolectric.buildActivity(ChooseActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), routed(screen).getComponent().getClassName());
        // The router closes itself after handing off.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newSessionAsksTheRegionAndKeepsTheChoice() {
        ChooseActivity screen = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // The region buttons only appear after the router's check, so the test waits for them.
        Loopback.waitFor("the region choice", () -> screen.findViewById(R.id.buttonOutCuba) != null);

        screen.findViewById(R.id.buttonOutCuba).performClick();

        assertEquals(LoginActivity.class.getName(), routed(screen).getComponent().getClassName());
        // The out-of-Cuba button is stored as region 2.
        assertEquals(2, new Session(RuntimeEnvironment.getApplication()).getRegion());

        // The next launch skips the choice
        ChooseActivity again = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // With region 2 already stored, a fresh router goes straight to login with no choice
        // shown.
        assertEquals(LoginActivity.class.getName(), routed(again).getComponent().getClassName());

        // In Cuba the choice leads to the registration by Nauta mail
        new Session(RuntimeEnvironment.getApplication()).setRegion(1);
        // Region 1 routes to the in-Cuba registration screen instead.
        ChooseActivity inCuba = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        assertEquals(RegisterCubaActivity.class.getName(), routed(inCuba).getComponent().getClassName());
    }
}
