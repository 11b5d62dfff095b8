/*
 * Runs PingJobService as the job scheduler would, against a local API server with a signed-in
 * user, and checks that one start reaches the server as a ping and ends the job without asking for
 * a reschedule. onStartJob must return true, which means the work goes on after it returns, so the
 * test polls the stored user and the job's shadow instead of checking right away.
 */
package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import stubs.server.ApiServer;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class PingJobServiceTest {

    @Test
    public void pingJobCallsSyncPingAndFinishes() throws Exception {
        ApiServer server = Loopback.startApi();
        try {
            Store.User me = Loopback.signIn(server, "1", "5550100");
            PingJobService job = Robolectric.buildService(PingJobService.class).create().get();
            // The job as the scheduler starts it, within its deadline.
            assertTrue(job.onStartJob(Shadow.newInstanceOf(JobParameters.class)));
            Loopback.waitFor("the ping", () -> me.lastPing > 0);
            Loopback.waitFor("the job to finish", () -> shadowOf(job).getIsJobFinished());
            // The job reported itself finished with no reschedule wanted, so a successful ping is
            // not retried by the scheduler.
            assertFalse(shadowOf(job).getIsRescheduleNeeded());
        } finally {
            server.stop();
        }
    }
}
