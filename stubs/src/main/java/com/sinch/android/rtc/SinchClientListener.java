/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): the client's listener. The
 * stand-in client calls onCredentialsRequired, onUserRegistered, onClientStarted and
 * onClientFailed; the push callbacks are here because the app implements them.
 */
package com.sinch.android.rtc;

public interface SinchClientListener {

    void onClientFailed(SinchClient client, SinchError error);

    void onClientStarted(SinchClient client);

    void onCredentialsRequired(ClientRegistration clientRegistration);

    void onLogMessage(int level, String area, String message);

    /** The SDK's log sink also calls this form; by default it drops the throwable. */
    default void onLogMessage(int level, String area, String message, Throwable throwable) {
    }

    void onPushTokenRegistered();

    void onPushTokenRegistrationFailed(SinchError error);

    void onPushTokenUnregistered();

    void onPushTokenUnregistrationFailed(SinchError error);

    void onUserRegistered();

    void onUserRegistrationFailed(SinchError error);
}
