package com.welnelin.cubamessengerapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.R;
import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.Mail;
import com.welnelin.cubamessengerapp.helpers.SendMessageByMail;

import org.json.JSONException;

import java.util.HashMap;

import app.media.ApiResponse;
import app.media.CommonUtils;
import app.media.AppLogger;
import app.media.JsonCallback;

/**
 * Registration and phone verification of users in Cuba: a mail sent from the user's Nauta account
 * (helpers.SendMessageByMail, to one of the relay addresses) with the subject VERIFY_SUBJECT. The
 * callback gets a response whose extras hold "channel" = "mail"; error 2 means the Nauta account
 * refused the user and password (with that message for the screens that show the error's text).
 */
public class AccountService {

    private static final String logTag = "CMAPP_" + AccountService.class.getSimpleName();

    /**
     * A mail account of Nauta (user@nauta.cu), the account registration sends from.
     */
    public static boolean isValidNautaEmail(String email) {
        return CommonUtils.isValidEmail(email) && email.endsWith(config.AppConfig.NAUTA_DOMAIN_SUFFIX);
    }

    public static void sendRegistration(Context context, String phone, String email, String password, JsonCallback callback) {
        send(context, email, password, phone, callback);
    }

    public static void sendVerification(Context context, String phone, String email, String password, JsonCallback callback) {
        send(context, email, password, phone, callback);
    }

    public static void register(Context context, long accountId, String nautaUser, String nautaPassword, JsonCallback callback) {
        send(context, nautaUser, nautaPassword, String.valueOf(accountId), callback);
    }

    @SuppressLint("StaticFieldLeak")
    private static void send(final Context context, String user, String password, String body, final JsonCallback callback) {
        new SendMessageByMail(new Mail(user, password), context) {
            @Override
            protected void onPostExecute(String result) {
                ApiResponse response = new ApiResponse();
                response.success = "OK".equals(result);
                response.errorCode = "AuthenticationFailed".equals(result) ? 2 : (response.success ? 0 : 1);
                response.errorMessage = response.success ? "" : response.errorCode == 2
                        ? context.getString(R.string.ErrorRegisterCubaAuth) : result;
                HashMap<String, String> extras = new HashMap<>();
                extras.put("channel", "mail");
                response.extras = extras;
                try {
                    callback.onResponse(response);
                } catch (JSONException e) {
                    AppLogger.logException(logTag, e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppConfig.VERIFY_SUBJECT, body, "", "");
    }
}
