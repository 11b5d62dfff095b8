/*
 * Base for API calls that holds a target url, a parameter map and a timeout of 60 seconds unless
 * changed. fetchResponse posts the map to the url through ApiClient.postWithTimeout. The
 * one-argument constructor targets AppConfig.API_URL_FORMAT.
 */
package network;

import android.os.AsyncTask;

import app.media.ApiClient;
import config.AppConfig;

import java.util.HashMap;

public abstract class HttpTask extends AsyncTask {
    private final static String TAG = "CMAPP_" + HttpTask.class.getSimpleName();
    HashMap params;
    String url;
    int timeoutSeconds = 60;

    /**
     * Leaves url and params null.
     */
    HttpTask() {

    }

    protected String fetchResponse(Void... voids) {
        return ApiClient.postWithTimeout(url, params, timeoutSeconds);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public HttpTask(HashMap params) {
        this.url = AppConfig.API_URL_FORMAT;
        this.params = params;
    }

    public HttpTask(String url, HashMap params) {
        this.url = url;
        this.params = params;
    }
}
