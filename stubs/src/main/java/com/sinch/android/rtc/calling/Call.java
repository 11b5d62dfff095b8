/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc.calling): one call to a phone
 * number. It starts INITIATING; progress(), establish() and end() move it on as the calling
 * service would (the callee's phone rings, the callee answers, the callee hangs up), and hangup()
 * ends it from this side. Each step changes the state and tells the listeners on the main looper.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Call {

    private final String callId;
    private final String remoteUserId;
    private final String cli;
    private final Handler handler;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private final CallDetails details = new CallDetails();
    private volatile CallState state = CallState.INITIATING;

    Call(String callId, String remoteUserId, String cli, Handler handler) {
        this.callId = callId;
        this.remoteUserId = remoteUserId;
        this.cli = cli;
        this.handler = handler;
    }

    public String getCallId() {
        return callId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void hangup() {
        end();
    }

    // Stand-in controls: what a test reads or tells the call in place of the calling service.

    /** The number dialed, as handed to CallController.callPhoneNumber. */
    public String getRemoteUserId() {
        return remoteUserId;
    }

    /** The caller id handed to CallController.callPhoneNumber. */
    public String getCli() {
        return cli;
    }

    /** The callee's phone rings. */
    public void progress() {
        handler.post(() -> {
            if (state != CallState.INITIATING) {
                return;
            }
            state = CallState.PROGRESSING;
            for (CallListener listener : listeners) {
                listener.onCallProgressing(this);
            }
        });
    }

    /** The callee answers. */
    public void establish() {
        handler.post(() -> {
            if (state != CallState.INITIATING && state != CallState.PROGRESSING) {
                return;
            }
            details.establishedTime = SystemClock.elapsedRealtime();
            state = CallState.ESTABLISHED;
            for (CallListener listener : listeners) {
                listener.onCallAnswered(this);
            }
            for (CallListener listener : listeners) {
                listener.onCallEstablished(this);
            }
        });
    }

    /** The call ends, whichever side hung up. */
    public void end() {
        handler.post(() -> {
            if (state == CallState.ENDED) {
                return;
            }
            details.endedTime = SystemClock.elapsedRealtime();
            state = CallState.ENDED;
            for (CallListener listener : listeners) {
                listener.onCallEnded(this);
            }
        });
    }
}
