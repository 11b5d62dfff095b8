/*
 * Owns the single SinchClient used for calls and exposes it to bound components through
 * LocalBinder. onCreate rebuilds the static application key and secret, which createClient and the
 * credentials callback read later. A bound caller sets a start listener, then starts the client
 * with a user id, looks up or places calls, and stops it. A missing permission is reported to the
 * Messenger passed in the bind intent. The results of starting and failing arrive through
 * SinchClientCallbacks, which tell the listener and drop the client on failure.
 */
package com.welnelin.cubamessengerapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.media.AppLogger;
import app.media.SinchClientStartListener;
import app.media.CommonUtils;
import app.media.SinchCredentials;

import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

import java.io.IOException;

public class SinchService extends Service {
    static final String LOG_TAG = "CMAPP_" + SinchService.class.getSimpleName();

    /**
     * Replaced in onCreate. Because they are static, onCredentialsRequired reads them through the
     * class.
     */
    private static String appKey = "enter-application-key";
    private static String appSecret = "enter-application-secret";

    /**
     * Passed through CommonUtils.decryptDes in onCreate.
     */
    private String encryptedAppKeyPart = "qUU02jhNAi5t1dS/PT/3Gn==";
    private String encryptedAppKeySuffix = "WL6UdFHVWOdoY+S5YKw67U==";
    private String encryptedAppSecret = "CGqwBXS4lwCGMBMb7TR60cqRw3Rob2el";

    private LocalBinder binder;
    private String userId;
    private SinchClient client;
    private Messenger messenger;
    private SinchClientStartListener listener;

    public SinchService() {
        binder = new LocalBinder();
    }

    /**
     * Sets userId for the later credentials callback and builds a new client with the current
     * appKey, so onCreate must already have run.
     */
    private void createClient(String username, String password) throws IOException {
        userId = username;

        client = SinchClient.builder().context(getApplicationContext()).userId(username)
                .applicationKey(appKey).environmentHost("ocra.api.sinch.com").build();

        client.getCallController().setRespectNativeCalls(false);
        client.addSinchClientListener(new SinchClientCallbacks());
    }

    public class LocalBinder extends Binder {
        /**
         * Returns null while no client exists.
         */
        public Call findCall(String callId) {
            if (client != null)
                return client.getCallController().getCall(callId);
            return null;
        }

        /**
         * Null before the first start, after stopClient and after a failure.
         */
        public SinchClient getClient() {
            return client;
        }

        public boolean isClientStarted() {
            return SinchService.this.isClientStarted();
        }

        public void setListener(SinchClientStartListener listener) {
            SinchService.this.listener = listener;
        }

        public void startClient(String username, String password) {
            AppLogger.log(LOG_TAG, "SinchClient START");
            SinchService.this.startClient(username, password);
        }

        public void stopClient() {
            SinchService.this.stopClient();
        }

        /**
         * Only "+" and "-" are removed, so "+53-5-1234567" is dialled as "5351234567" while spaces
         * and brackets remain. Returns null without a client.
         */
        public Call placeCall(String phoneNumber, String encoding) {
            if (client != null && client.getCallController() != null) {
                phoneNumber = phoneNumber.replace("+", "");
                phoneNumber = phoneNumber.replace("-", "");
                return client.getCallController().callPhoneNumber(phoneNumber, encoding);
            }
            return null;
        }
    }

    private boolean isClientStarted() {
        return client != null && client.isStarted();
    }

    /**
     * On a missing permission the client is not started. After an IOException, by contrast, only
     * logging happens and the code goes on to start.
     */
    private void startClient(String username, String password) {
        try {
            createClient(username, password);
            client.checkManifest();

        } catch (MissingPermissionException e) {
            if (messenger != null) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // The key keeps its spelling as written; the receiving side must use the same
                // string.
                bundle.putString("REQUIRED_PESMISSION", e.getRequiredPermission());
                msg.setData(bundle);
                msg.what = 1;

                try {
                    messenger.send(msg);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                    AppLogger.logException(LOG_TAG, e2);
                }
            }
            AppLogger.logException(LOG_TAG, e);
            return;
        } catch (IOException e3) {
            e3.printStackTrace();
            AppLogger.logException(LOG_TAG, e3);
        }
        AppLogger.log(LOG_TAG, "Starting SinchClient");
        // Success or failure is reported later through SinchClientCallbacks. A synchronous
        // IllegalStateException is only logged.
        try {
            client.start();
        } catch (IllegalStateException e4) {
            AppLogger.log(LOG_TAG, "Can't start SinchClient - " + e4.getMessage());
        }
    }

    private void stopClient() {
        if (client != null) {
            // Clearing the field makes isClientStarted false and findCall return null.
            client.terminateGracefully();
            client = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind replaces the stored messenger. It is null when the extra is missing, in which
        // case permission errors are only logged.
        messenger = intent.getParcelableExtra("MESSENGER");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Rebuild the application key and secret from their stored parts
        String key1 = CommonUtils.decryptDes(encryptedAppKeyPart);
        String key2 = CommonUtils.decryptDes(encryptedAppKeySuffix);
        String secret = CommonUtils.decryptDes(encryptedAppSecret);
        // The key joins the first part, a fixed middle group and the suffix with hyphens, and the
        // secret gets "==" appended.
        appKey = key1 + "-0000-0000-0000-" + key2;
        appSecret = secret + "==";
    }

    @Override
    public void onDestroy() {
        // Only a client that is still started is terminated here.
        if (client != null && client.isStarted())
            client.terminateGracefully();
        super.onDestroy();
    }

    private class SinchClientCallbacks implements SinchClientListener {

        /**
         * The client parameter shadows the field, so the field is reached through
         * SinchService.this. After a failure the field is null and a later start builds a new
         * client.
         */
        @Override
        public void onClientFailed(SinchClient client, SinchError err) {
            AppLogger.log(LOG_TAG, "SinchClient failed");
            if (listener != null)
                listener.onFailure(err);

            if (SinchService.this.client != null)
                SinchService.this.client.terminateGracefully();

            SinchService.this.client = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            AppLogger.log(LOG_TAG, "SinchClient started");
            if (listener != null)
                listener.onSuccess();
        }

        @Override
        public void onCredentialsRequired(ClientRegistration registration) {
            AppLogger.log(LOG_TAG, "onCredentialsRequired.");
            String credentials = SinchCredentials.create(SinchService.appKey,
                    SinchService.appSecret, SinchService.this.userId);
            registration.register(credentials);
        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            AppLogger.log(LOG_TAG + ", area: " + area, message);
        }

        /**
         * These push callbacks only log.
         */
        @Override
        public void onPushTokenRegistered() {
            AppLogger.log(LOG_TAG, "onPushTokenRegistered() should never been called in the application w/o Managed Push support.");
        }

        @Override
        public void onPushTokenRegistrationFailed(SinchError error) {
            AppLogger.log(LOG_TAG, "onPushTokenRegistrationFailed() should never been called in the application w/o Managed Push support.");
        }

        @Override
        public void onPushTokenUnregistered() {
            AppLogger.log(LOG_TAG, "onPushTokenUnregistered.");
        }

        @Override
        public void onPushTokenUnregistrationFailed(SinchError error) {
            AppLogger.log(LOG_TAG, "onPushTokenUnregistrationFailed.");
        }

        @Override
        public void onUserRegistered() {
            AppLogger.log(LOG_TAG, "User registered.");
        }

        @Override
        public void onUserRegistrationFailed(SinchError error) {
            AppLogger.log(LOG_TAG, "User registration failed: " + error.getMessage());
        }

    }
}
