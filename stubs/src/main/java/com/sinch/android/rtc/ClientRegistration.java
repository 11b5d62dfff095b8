/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc): handed to
 * SinchClientListener.onCredentialsRequired; the app answers it with a signed registration token.
 */
package com.sinch.android.rtc;

public interface ClientRegistration {

    void register(String jwt);
}
