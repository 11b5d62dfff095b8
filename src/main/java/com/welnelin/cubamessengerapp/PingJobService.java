/*
 * Sends one ping request that carries the stored auth token, as a scheduled job, and reports the
 * job finished without rescheduling once the reply arrives.
 */
package com.welnelin.cubamessengerapp;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.media.JsonCallback;
import app.media.SessionManager;

import config.AppConfig;

import network.ApiRequestTask;

public class PingJobService extends JobService {
    private ApiRequestTask task;
    private JobParameters jobParams;
    // Held here because the task keeps its callback only weakly. The job is over once the ping
    // has been answered.
    private final JsonCallback pingCallback = response -> jobFinished(jobParams, false);

    @Override
    public boolean onStartJob(JobParameters params) {
        // When the job runs only because its override deadline ran out, no ping is sent and
        // returning false ends the job at once.
        if (!params.isOverrideDeadlineExpired()) {
            SessionManager session = new SessionManager(getApplicationContext());
            task = new ApiRequestTask(AppConfig.SYNC_PING_PATH);
            task.putParam(AppConfig.KEY_AUTH_TOKEN, session.getAuthToken());
            jobParams = params;
            task.setCallback(pingCallback);
            task.start();

            // True keeps the job running until the callback calls jobFinished.
            return true;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The request is cancelled and true asks the system to reschedule the job. Before any
        // start, false is returned.
        if (task != null) {
            task.cancel(true);
            return true;
        }
        return false;
    }
}
