package network;

import android.os.AsyncTask;

import config.AppConfig;

import app.media.ApiResponse;
import app.media.AppLogger;
import app.media.JsonCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Class for performing ApiRequests.
 */

public class ApiRequestTask extends HttpTask {
    private static final String TAG = "CMAPP_" + ApiRequestTask.class.getSimpleName();

    private WeakReference callbackRef = null;

    /**
     * Constructor formatting the URL path unless it is already a URL
     */
    public ApiRequestTask(String apiUrl, HashMap requestParams, JsonCallback apiCallback) {
        // A URL ("https", or "http" as the legacy API's) is used as is. Anything else is treated
        // as a path and formatted into API_URL_FORMAT.
        super(apiUrl.startsWith("http")?apiUrl:String.format(AppConfig.API_URL_FORMAT, apiUrl),

                requestParams);
        // Held weakly, so the callback is not kept alive by a pending request. If it has been
        // collected, the result is dropped.
        this.callbackRef = new WeakReference(apiCallback);
    }

    /**
     * Constructor with the request parameters and the callback
     */
    public ApiRequestTask(HashMap requestParams, JsonCallback apiCallback) {
        super(requestParams);
        this.callbackRef = new WeakReference(apiCallback);
    }

    /**
     * callbackRef stays null here. setCallback and setUrl must be called before running, or
     * deliverResult just logs and returns.
     */
    public ApiRequestTask() {
        params = new HashMap();
        url = "";
    }

    public void start() {
        runAsync();
    }

    /**
     * Executes the API request on a background thread
     */
    @Override
    protected String fetchResponse(Void... params) {
        return super.fetchResponse();
    }

    public ApiRequestTask(String urlPath) {
        params = new HashMap();
        url = urlPath.startsWith("http")?urlPath:String.format(AppConfig.API_URL_FORMAT, urlPath);
    }

    /**
     * Calls onResponse on the callback interface and handles the exception
     *
     */
    @SuppressWarnings("unchecked")
    protected void deliverResult(String apiResponse) {
        AppLogger.log(TAG, "onPostExecute");
        if(callbackRef==null){
            AppLogger.log(TAG, "callbackWeakReference is NULL!!!");
            return;
        }
        JsonCallback apiCallback = (JsonCallback) callbackRef.get();
        if(apiCallback==null){
            AppLogger.log(TAG, "apiCallback is NULL!!!");
            return;
        }
        ApiResponse response = new ApiResponse(apiResponse);
        // The request parameters travel with the response, so the callback can tell which request
        // it belongs to.
        response.extras = this.params;

        // A JSONException from the callback is printed and swallowed. Other exceptions propagate
        // on the main thread.
        try {
            apiCallback.onResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the callback and starts the async task
     */
    public void refreshWithCallback(JsonCallback callback) {
        // The callback is set before starting, so it is in place when the result is delivered.
        setCallback(callback);
        runAsync();
    }

    /**
     * Dynamically sets the callback in case one wasn't specified in the constructor
     */
    public void setCallback(JsonCallback callback) {
        callbackRef = new WeakReference(callback);
    }

    /**
     * Dynamically sets (or resets) the URL in case one wasn't specified in the constructor
     */
    public void setUrl(String urlPath) {
        url = urlPath.startsWith("http")?urlPath:String.format(AppConfig.API_URL_FORMAT, urlPath);
    }


    @SuppressWarnings("unchecked")
    public void runAsync(){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchResponse((Void[])objects);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
