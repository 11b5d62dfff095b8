/*
 * Posts the user's auth token and a contacts JSON string to one fixed API path on a pool thread,
 * then hands the parsed reply to a callback on the main thread. The constructor fills params and
 * url, and start launches the task. doInBackground calls fetchInBackground to post and wrap the
 * reply, and onPostExecute passes the result to deliverResult. The callback is held only weakly,
 * so a pending request does not keep it alive.
 */
package network;

import android.content.Context;
import android.os.AsyncTask;

import app.contacts.DaoHolder;
import app.media.ApiClient;
import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.JsonCallback;
import app.model.CardProfile;

import config.AppConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Class for performing ApiRequests.
 */

public class ApiCallTask extends AsyncTask {
    private static final String TAG = "CMAPP_" + ApiCallTask.class.getSimpleName();

    /**
     * If the callback has been garbage-collected by the time the reply arrives, deliverResult logs
     * the fact and drops the response.
     */
    private final WeakReference callbackRef;

    HashMap params = new HashMap();
    String url;

    public ApiCallTask(Context context, CardProfile userData, DaoHolder daoHolder,
                       String contactsJson, JsonCallback apiCallback) {
        params.put(AppConfig.KEY_AUTH_TOKEN, userData.authToken);
        params.put(AppConfig.KEY_CONTACTS, contactsJson);
        url = String.format(AppConfig.API_URL_FORMAT,
                AppConfig.CONTACT_CUBA_SYNC_PATH);
        callbackRef = new WeakReference(apiCallback);
    }

    /**
     * Executes the API request on a background thread
     */
    protected ApiResponse fetchInBackground(Void... params) {

        String apiResponse = ApiClient.post(url,this.params);
        ApiResponse apiResult = new ApiResponse(apiResponse);
        // Attaching the sent parameters lets the callback see which token and contacts produced
        // this response.
        apiResult.extras = this.params;

        return apiResult;
    }

    public void start() {
        // The pool executor lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the serial default.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Calls onResponse on the callback interface and handles the exception
     */
    protected void deliverResult(ApiResponse apiResponse) {
        AppLogger.log(TAG, "onPostExecute");

        JsonCallback apiCallback = (JsonCallback) callbackRef.get();
        if (apiCallback == null) {
            AppLogger.log(TAG, "apiCallback is NULL!!!");
            return;
        }

        try {
            apiCallback.onResponse(apiResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchInBackground((Void[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }
}
