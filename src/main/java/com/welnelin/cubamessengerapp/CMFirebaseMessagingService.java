/*
 * Handles Firebase Cloud Messaging traffic for the app: it keeps the push token stored through
 * SessionManager and turns incoming data messages into app broadcasts or stored chat messages.
 * onCreate must run first, because it creates the SessionManager that every other instance method
 * reads. A new token is uploaded through ApiRequestTask when the user is logged in, and
 * responseHandler saves it only after a successful reply; otherwise it is saved at once. Incoming
 * messages are routed by the prefix of their "message" value. Three prefixes become ordered
 * broadcasts to this package, and any other text is parsed as a JSON array and imported into the
 * user's message and contact tables.
 */
package com.welnelin.cubamessengerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notify.NoticeForwarder;

import config.AppConfig;

import app.contacts.ContactDao;
import app.contacts.MessageDao;

import app.media.AppLogger;
import app.media.CommonUtils;
import app.media.JsonCallback;
import app.media.MessageImporter;
import app.media.SessionManager;

import network.ApiRequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CMFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = "CMAPP_" + CMFirebaseMessagingService.class.getSimpleName();
    /**
     * Created in onCreate and shared by the token handlers and the message handler; it is null
     * until onCreate has run.
     */
    SessionManager prefs;
    /**
     * Only a successful upload saves the token locally, read back from the response extras. A
     * failed upload leaves the stored token unchanged.
     */
    JsonCallback responseHandler = response -> {
        if (response.success) {
            String _token = (String) response.extras.get(AppConfig.KEY_PUSH_TOKEN);
            prefs.setToken(_token);
        }
    };

    /**
     * Static helper that asks Firebase for the current token and stores it locally without
     * uploading it, so it works from any Context and without a service instance. The result
     * arrives later on the completion listener, not before this method returns.
     */
    public static void fetchAndSaveToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token request leaves the stored token as it was, and no error is
                    // logged.
                    if (!task.isSuccessful())
                        return;

                    String _token = task.getResult();
                    new SessionManager(context).setToken(_token);
                });

    }

    // This method is only called if prefs.isLoggedIn()
    private void uploadToken(String token) {

        // The request pairs the session's auth token with the new push token; responseHandler
        // reads the push token back from the response extras under the same key.
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConfig.KEY_AUTH_TOKEN, prefs.getAuthToken());
        params.put(AppConfig.KEY_PUSH_TOKEN, token);
        new ApiRequestTask(AppConfig.SYNC_UPDATE_PUSH_TOKEN_PATH, params, responseHandler).runAsync();

    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = new SessionManager(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(logTag, "FCM onMessageReceived");

        // The message is dropped only when both checks fail, so a user who is not logged in still
        // gets messages while isInCuba() is true.
        if (!prefs.isLoggedIn() && !prefs.isInCuba()) {
            Log.d(logTag, "User NOT isLoggedIn");
            return;
        }

        // Only the data payload is handled; a message that has no data entries, or no "message"
        // entry, does nothing here.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> data = remoteMessage.getData();
            AppLogger.log(logTag, "Message data: " + data);
            String msg = data.get("message");
            if(msg != null) {
                if (msg.startsWith("Notificacion:")) {
                    // "Notificacion:" is 13 characters long, so substring(13) keeps the text after
                    // the colon, e.g. "Notificacion: Hola" gives "Hola".
                    msg = msg.substring(13).trim();
                    Intent msgrcv = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                    msgrcv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Setting the package limits delivery to receivers inside this app.
                    msgrcv.setPackage(getPackageName());
                    msgrcv.putExtra("action", "notification");
                    msgrcv.putExtra("notification", msg);
                    // Ordered broadcast; NoticeForwarder receives the final result
                    getApplicationContext().sendOrderedBroadcast(msgrcv, null, new NoticeForwarder(), null,
                            Activity.RESULT_OK, null, null);
                    return;
                }
                else if (msg.startsWith("RecargaLLamadas:")) {
                    // The limit of 2 splits only at the first colon, so later colons stay in the
                    // value, e.g. "RecargaLLamadas: 25" gives "25".
                    msg = msg.split(":", 2)[1].trim();
                    if(CommonUtils.isDigitsOnly(msg)) {
                        int callBalance = CommonUtils.parseIntOrDefault(msg, 0);
                        // A balance of zero sends no broadcast and falls out of the if-chain, so
                        // the text is never parsed as JSON.
                        if (callBalance > 0) {
                            Intent msgrcv = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                            msgrcv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            msgrcv.setPackage(getPackageName());
                            msgrcv.putExtra("action", "recarga_llamadas");
                            msgrcv.putExtra("callBalance", callBalance);
                            // Ordered broadcast; NoticeForwarder receives the final result
                            getApplicationContext().sendOrderedBroadcast(msgrcv, null, new NoticeForwarder(), null,
                                    Activity.RESULT_OK, null, null);

                            return;
                        }
                    }
                }
                else if (msg.startsWith("RecargaCuba:")) {
                    // Unlike the call top-up branch, this value is not checked and is sent on as
                    // text.
                    msg = msg.split(":", 2)[1].trim();
                            Intent msgrcv = new Intent("com.welnelin.cubamessengerapp.Broadcast");
                            msgrcv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            msgrcv.setPackage(getPackageName());
                            msgrcv.putExtra("action", "recarga_cuba");
                            msgrcv.putExtra("recarga_cuba", msg);
                            // Ordered broadcast; NoticeForwarder receives the final result
                            getApplicationContext().sendOrderedBroadcast(msgrcv, null, new NoticeForwarder(), null,
                                    Activity.RESULT_OK, null, null);
                            return;
                }
                else {
                    // Any other message is a JSON array of messages
                    AppLogger.log(logTag, "JSON Message: " + msg);

                    try {
                        // Malformed JSON is logged and the message is dropped; nothing is
                        // inserted.
                        JSONArray messages = new JSONArray(msg);

                        // Both DAOs are scoped to the current session's user id, so imported rows
                        // belong to whoever is signed in when the message arrives.
                        long userId = prefs.getUserId();
                        ContactDao contactDao = new ContactDao(getApplicationContext(), userId);
                        MessageDao messageDao = new MessageDao(getApplicationContext(), userId);
                                MessageImporter.insertMessages(messages, messageDao, contactDao, getApplicationContext(), true);

                    } catch (JSONException e) {
                        AppLogger.logException(logTag, e);
                    }
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty token or one equal to the stored token causes no upload and no write.
        if (token.isEmpty() || token.equals(prefs.getToken()))
            return;

        // When logged in, the new token is saved locally only if the upload succeeds, through
        // responseHandler.
        if (prefs.isLoggedIn()) {
            uploadToken(token);
        } else {
            prefs.setToken(token);
        }

    }
}
