/*
 * Posts one sync request to the legacy API off the main thread and hands the reply to the
 * CMActivity that started it. The constructor joins the user's credentials with the caller's
 * flags, start runs the post on the shared thread pool, and onPostExecute routes the reply by
 * check type, dropping it once the activity is gone.
 */
package com.welnelin.cubamessengerapp.tasks;

import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.activities.CMActivity;
import com.welnelin.cubamessengerapp.constants.AppConstants;
import com.welnelin.cubamessengerapp.utils.RequestParams;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.ContactNavigator;
import config.AppConfig;

/**
 * A check against the legacy API (the sync command with the user's credentials and the caller's
 * flags): CHECK_VERSION hands the server's app version to CMActivity.checkNewVersion,
 * CHECK_CONNECTION hands the reply to CMActivity.handleStatusResult ("" when there was none).
 */
public class ConnectionCheckTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "CMAPP_" + ConnectionCheckTask.class.getSimpleName();

    public enum CheckType {CHECK_CONNECTION, CHECK_VERSION}

    /**
     * Held weakly so a pending check doesn't keep a closed activity alive.
     */
    private final WeakReference<CMActivity> activityRef;
    private final HashMap<String, String> params;
    private final CheckType checkType;

    @SuppressWarnings("unchecked")
    public ConnectionCheckTask(CMActivity activity, HashMap<String, String> data, CheckType checkType) {
        this.activityRef = new WeakReference<>(activity);
        this.params = ContactNavigator.buildContactParams(AppConfig.SYNC_SYNCHRONIZE_PATH, activity.userData);
        // Added after the credentials, so a caller flag with the same key replaces that entry.
        this.params.putAll(data);
        this.checkType = checkType;
    }

    /**
     * The thread pool lets it run beside other AsyncTasks rather than queue behind them on the
     * default serial executor.
     */
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ApiClient.post(RequestParams.apiUrl, params);
    }

    @Override
    protected void onPostExecute(String result) {
        CMActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppLogger.log(TAG, checkType + " done");
        if (checkType == CheckType.CHECK_VERSION) {
            activity.checkNewVersion(new ApiResponse(result).optString(AppConstants.KEY_VERSION));
        } else {
            activity.handleStatusResult(result);
        }
    }
}
