/*
 * Stand-in for the calling SDK's internals (com.sinch.android.rtc.internal, not served by the
 * registries here): runs the callbacks meant for the app on the app's chosen looper.
 */
package com.sinch.android.rtc.internal;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler {
    private final Handler handler;

    public CallbackHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
