/*
 * Wraps a server reply parsed as a JSON object. The constructor reads the success flag and, on
 * failure, the error code and message; the opt accessors read further keys afterwards. An empty
 * reply or one that isn't valid JSON leaves nothing parsed, so every accessor returns its default.
 * showError turns the stored state into an alert.
 */
package app.media;

import android.content.Context;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private static final String TAG = "CMAPP_" + ApiResponse.class.getSimpleName();

    public long timestamp;
    private JSONObject json;
    public boolean success;
    public boolean parseError;
    public int errorCode;
    public String errorMessage;
    public HashMap extras;

    public ApiResponse()
    {
        timestamp = 0;
        success = false;
        parseError = false;
        errorCode = 0;
        errorMessage = "";
    }

    /**
     * Every opt accessor returns its default (false, 0, an empty array, object or string) when
     * nothing was parsed, the key is absent or the value can't be read as the asked type; only the
     * last case is logged.
     */
    public boolean optBoolean(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getBoolean(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return false;
    }

    public int optInt(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getInt(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return 0;
    }

    /**
     * Returning an empty array instead of null lets callers loop over the result without a check.
     */
    public JSONArray optJsonArray(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getJSONArray(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return new JSONArray();
    }

    public JSONObject optJsonObject(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getJSONObject(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return new JSONObject();
    }

    public long optLong(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getLong(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return 0;
    }

    public String optString(String key)
    {
        try {

            if (json != null && json.has(key)){
                return json.getString(key);
            }

        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }

        return "";
    }

    public boolean has(String key)
    {
        return (json != null && json.has(key));
    }

    /**
     * Picks the message in this order: the server's own text, then a generic unknown-error text if
     * parsing failed, then the caller's defaultError resource.
     */
    public void showError(Context context, int defaultError)
    {
        if (!errorMessage.isEmpty()){
            DialogUtils.showAlert(context, context.getResources().getString(R.string.Error), errorMessage);
        } else {
            if (parseError) {
                DialogUtils.showAlertResources(context, R.string.Error, R.string.UnknowError);
            } else {
                DialogUtils.showAlertResources(context, R.string.Error, defaultError);
            }
        }
    }

    public ApiResponse(String apiResultString)
    {
        this();

        // An empty string, which ApiClient returns on any failed request, keeps all defaults with
        // parseError false, so showError falls through to defaultError.
        if (!apiResultString.isEmpty()){
            try
            {
                // json is assigned before the key reads, so if a later read throws, the accessors
                // still work on the parsed object.
                json = new JSONObject(apiResultString);

                if(json.has(AppConfig.KEY_SUCCESS)){
                    success = json.getBoolean(AppConfig.KEY_SUCCESS);
                }

                // Error code and message are read only while success is false.
                if (!success){
                    if(json.has(AppConfig.KEY_ERROR)){
                        errorCode = json.getInt(AppConfig.KEY_ERROR);
                    }
                    if(json.has(AppConfig.KEY_ERROR_MESSAGE)){
                        errorMessage = json.getString(AppConfig.KEY_ERROR_MESSAGE);
                    }
                }

            } catch (JSONException e) {
                // When the raw reply holds this marker text, errorCode becomes 1 and the marker
                // becomes errorMessage, so showError shows it instead of the generic text.
                if (apiResultString.contains("login.nauta.cu")) {
                    errorCode = 1;
                    errorMessage = "login.nauta.cu";
                }
                AppLogger.logException(TAG,e);
                AppLogger.log(TAG, "apiResultString : " + apiResultString);
                parseError = true;
            }
        }
    }
}
