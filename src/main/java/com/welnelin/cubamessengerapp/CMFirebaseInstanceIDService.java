package com.welnelin.cubamessengerapp;

import android.content.Context;

import com.welnelin.cubamessengerapp.config.AppConstants;
import com.welnelin.cubamessengerapp.tasks.HttpPostTask;
import com.welnelin.cubamessengerapp.utils.Logger;
import com.welnelin.cubamessengerapp.utils.NetworkUtils;
import com.welnelin.cubamessengerapp.utils.Session;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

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
     * Fetches the current token. It is sent to the server only when the user is activated and no
     * token has been saved yet. Otherwise a previously saved token is just overwritten locally.
     * Any exception is logged and swallowed.
     */
    public static void fetchAndSendToken(Context context) {
        try {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();

            if (refreshedToken != null) {
                Logger.log(TAG, "Refreshed token received");

                // An empty token is neither sent nor stored.
                if (!refreshedToken.isEmpty()) {
                    Session session = new Session(context);

                    String phoneNumber = session.getPhoneNumber();
                    // the user has been activated and the token has not been saved to
                    // the webservice (the phone number is sent along with it)
                    if (session.isActivated() && !session.isTokenSaved()) {
                        sendRegistrationToServer(context, refreshedToken, phoneNumber, session);
                    } else {
                        // the user's token was saved to the web service previously,
                        // so we simply update the stored value
                        if (session.isTokenSaved()) {
                            session.saveToken(refreshedToken);
                        }
                    }
                }
            } else {
                Logger.log(TAG, "Refreshed token: NULL!!!");
            }


        } catch (Exception ex) {
            Logger.logError(TAG, ex);
        }
    }

    private static void sendRegistrationToServer(final Context context, final String token, final String phoneNumber, final Session session) {
        Logger.log(TAG, "sendRegistrationToServer");
        // When offline nothing is sent and nothing is saved here.
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap dataMap = new HashMap<>();
            dataMap.put(AppConstants.KEY_ACTION, AppConstants.ACTION_REGISTER_TOKEN);
            dataMap.put(AppConstants.KEY_USER, session.getUser());
            dataMap.put(AppConstants.KEY_PASSWORD, session.getPassword());
            dataMap.put(AppConstants.KEY_DEVICE_TYPE, "2");
            dataMap.put(AppConstants.KEY_PHONE, phoneNumber);
            dataMap.put(AppConstants.KEY_TOKEN, token);

            HttpPostTask httpPostTask = new HttpPostTask(dataMap) {

                @Override
                public void onPostExecute(Object response) {
                    onResponse((String) response);
                }

                @Override
                public void onResponse(String response) {
                    // An empty response is ignored. The token is stored only when the server
                    // reports success, and getBoolean throws JSONException if that key is missing
                    // or not a boolean.
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean(AppConstants.KEY_SUCCESS);

                            if (success){
                                session.saveToken(token);
                            }
                        } catch (JSONException je) {
                            Logger.logError(TAG, je);
                        }
                    }
                }
            };
            httpPostTask.execute(new Void[0]);
        }
    }
}
