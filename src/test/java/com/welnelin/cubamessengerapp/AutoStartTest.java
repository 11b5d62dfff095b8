/*
 * Each test starts the old API stub on loopback and stops it afterwards. It then sends a broadcast
 * to the Robolectric application and reads the shadows for the service started and the alarm
 * scheduled. assertCheckIntent holds the one expected shape: CheckService with user 7's id, email
 * and password, and isInCuba false.
 */
package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.welnelin.cubamessengerapp.helpers.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import stubs.server.ApiServer;

/** AutoStart (BOOT_COMPLETED) and AlarmReceiver start CheckService with the user's credentials. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startOldApi();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bootStartsTheCheckNowAndEveryThirtySeconds() {
        // Stores the signed-in user whose id, email and password the boot handling must copy into
        // the CheckService intent.
        new SessionManager(app).setLogin(7, "ana@correo.example", "clave-ana", 2.5f);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Loopback.waitFor("AutoStart", () -> true);

        Intent started = shadowOf(app).getNextStartedService();
        assertCheckIntent(started);
        // The repeating alarm must fire every 30000 ms, that is 30 s. Its PendingIntent must start
        // the service with the same extras as the immediate start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(30000L, alarm.getIntervalMs());
        ShadowPendingIntent pending = shadowOf(alarm.operation);
        assertTrue(pending.isServiceIntent());
        assertCheckIntent(pending.getSavedIntent());
    }

    @Test
    public void bootWithNobodySignedInStartsNothing() {
        // No login is stored, so neither a service start nor an alarm is expected.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Loopback.waitFor("AutoStart", () -> true);

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void alarmStartsTheCheckWithTheAlarmsExtras() {
        // The explicit component sends this broadcast straight to AlarmReceiver, and its extras
        // are what the started service must carry.
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, AlarmReceiver.class))
                .putExtra("userId", 7).putExtra("userEmail", "ana@correo.example")
                .putExtra("userPassword", "clave-ana").putExtra("isInCuba", false));
        Loopback.waitFor("AlarmReceiver", () -> true);

        assertCheckIntent(shadowOf(app).getNextStartedService());
    }

    private void assertCheckIntent(Intent intent) {
        assertEquals(CheckService.class.getName(), intent.getComponent().getClassName());
        // Each default differs from the expected value, 0 against 7 and true against false, so a
        // missing extra fails the check rather than passing by chance.
        assertEquals(7, intent.getIntExtra("userId", 0));
        assertEquals("ana@correo.example", intent.getStringExtra("userEmail"));
        assertEquals("clave-ana", intent.getStringExtra("userPassword"));
        assertFalse(intent.getBooleanExtra("isInCuba", true));
    }
}
