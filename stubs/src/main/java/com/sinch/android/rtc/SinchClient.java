/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): the client. There is no
 * calling server here, so start() goes through the SDK's steps on the main looper, as the real
 * client reports them: it asks every listener for credentials, and once a registration token is
 * handed in it reports the user registered and the client started. fail(error) reports a failure
 * the service would send.
 */
package com.sinch.android.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinchClient {

    /** The permissions checkManifest requires the app's manifest to request. */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };

    private final Context context;
    private final String userId;
    private final String applicationKey;
    private final String environmentHost;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    private final CallController callController;
    private final AudioController audioController = new AudioController();

    private boolean starting;
    private boolean started;
    private boolean terminated;
    private String registrationToken;

    SinchClient(SinchClientBuilder builder) {
        context = builder.context;
        userId = builder.userId;
        applicationKey = builder.applicationKey;
        environmentHost = builder.environmentHost;
        callController = new CallController(this, handler);
    }

    public static SinchClientBuilder builder() {
        return new SinchClientBuilder();
    }

    public CallController getCallController() {
        return callController;
    }

    public AudioController getAudioController() {
        return audioController;
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    /**
     * @throws MissingPermissionException when the manifest does not request a permission the SDK
     *                                    needs
     */
    public void checkManifest() {
        List<String> requested;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions == null ? Arrays.<String>asList()
                    : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!requested.contains(permission)) {
                throw new MissingPermissionException(permission);
            }
        }
    }

    /**
     * Asks the listeners for credentials; the client starts once one of them registers a token.
     *
     * @throws IllegalStateException when the client was terminated
     */
    public void start() {
        if (terminated) {
            throw new IllegalStateException("SinchClient was terminated");
        }
        if (starting || started) {
            return;
        }
        starting = true;
        final ClientRegistration registration = this::onRegistration;
        handler.post(() -> {
            if (terminated) {
                return;
            }
            for (SinchClientListener listener : listeners) {
                listener.onCredentialsRequired(registration);
            }
        });
    }

    public boolean isStarted() {
        return started && !terminated;
    }

    /** Stops the client; calls still going on are ended. */
    public void terminateGracefully() {
        if (terminated) {
            return;
        }
        callController.endAll();
        terminated = true;
        started = false;
        starting = false;
    }

    private void onRegistration(final String jwt) {
        handler.post(() -> {
            if (terminated || started) {
                return;
            }
            registrationToken = jwt;
            if (jwt == null || jwt.isEmpty()) {
                SinchError error = new SinchError("Registration token is empty");
                for (SinchClientListener listener : listeners) {
                    listener.onUserRegistrationFailed(error);
                }
                reportFailure(error);
                return;
            }
            for (SinchClientListener listener : listeners) {
                listener.onUserRegistered();
            }
            starting = false;
            started = true;
            for (SinchClientListener listener : listeners) {
                listener.onClientStarted(this);
            }
        });
    }

    private void reportFailure(SinchError error) {
        starting = false;
        started = false;
        for (SinchClientListener listener : listeners) {
            listener.onClientFailed(this, error);
        }
    }

    // Stand-in controls: what a test reads or tells the client in place of the calling service.

    public String getUserId() {
        return userId;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getEnvironmentHost() {
        return environmentHost;
    }

    /** The token the app registered in answer to onCredentialsRequired, or null before that. */
    public String getRegistrationToken() {
        return registrationToken;
    }

    public boolean isTerminated() {
        return terminated;
    }

    /** Reports, on the main looper, that the service failed the client with this error. */
    public void fail(final SinchError error) {
        handler.post(() -> {
            if (!terminated) {
                reportFailure(error);
            }
        });
    }
}
