package com.welnelin.cubamessengerapp;

import android.content.Context;

import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.helpers.AsyncHttpPost;
import com.welnelin.cubamessengerapp.utils.RequestParams;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.AsyncTask;

import app.media.ApiClient;
import app.media.AppLogger;
import app.media.SessionManager;
import config.AppConfig;

public class CMFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "CMAPP_" + CMFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Holds the last token fetched. It can be null when Firebase has none yet.
     */
    public static String refreshedToken = "";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        fetchAndSendToken(this.getApplicationContext());
    }

    /**
     * Fetches the current token. It is sent to the server when the user is activated and the
     * token differs from the saved one. Otherwise a previously saved token is just overwritten locally.
     * Any exception is logged and swallowed.
     */
    public static void fetchAndSendToken(Context context) {
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();

            if (refreshedToken != null) {
                AppLogger.log(TAG, "Refreshed token received");

                // An empty token is neither sent nor stored.
                if (!refreshedToken.isEmpty()) {
                    SessionManager session = new SessionManager(context);

                    String phoneNumber = session.getUserPhone();
                    // the user has been activated and this token has not been saved to
                    // the webservice (the phone number is sent along with it)
                    if (session.isLoggedIn() && !refreshedToken.equals(session.getToken())) {
                        sendRegistrationToServer(context, refreshedToken, phoneNumber, session);
                    } else {
                        // the user's token was saved to the web service previously,
                        // so we simply update the stored value
                        if (!session.getToken().isEmpty()) {
                            session.setToken(refreshedToken);
                        }
                    }
                }
            } else {
                AppLogger.log(TAG, "Refreshed token: NULL!!!");
            }


        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
    }

    private static void sendRegistrationToServer(final Context context, final String token, final String phoneNumber, final SessionManager session) {
        AppLogger.log(TAG, "sendRegistrationToServer");
        // When offline nothing is sent and nothing is saved here.
        if (ApiClient.isNetworkAvailable(context)) {
            HashMap<String, String> dataMap = new HashMap<>();
            dataMap.put(AppConfig.KEY_ACTION, AppConstants.ACTION_REGISTER_TOKEN);
            dataMap.put(AppConfig.KEY_USER, session.getUserEmail());
            dataMap.put(AppConfig.KEY_PASSWORD, session.getAuthToken());


            dataMap.put(AppConstants.KEY_DEVICE_TYPE, "2");
            dataMap.put(AppConstants.KEY_PHONE, phoneNumber);
            dataMap.put(AppConstants.KEY_TOKEN, token);

            AsyncHttpPost httpPostTask = new AsyncHttpPost(dataMap) {

                @Override
                public void onPostExecute(String response) {
                    onResponse(response);
                }

                public void onResponse(String response) {
                    // An empty response is ignored. The token is stored only when the server
                    // reports success, and getBoolean throws JSONException if that key is missing
                    // or not a boolean.
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean(AppConfig.KEY_SUCCESS);

                            if (success){
                                session.setToken(token);
                            }
                        } catch (JSONException je) {
                            AppLogger.logException(TAG, je);
                        }
                    }
                }
            };
            httpPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestParams.apiUrl);

        }
    }
}
