/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc.calling): places calls to
 * phone numbers and finds them again by id.
 */
package com.sinch.android.rtc.calling;

import android.os.Handler;

import com.sinch.android.rtc.SinchClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CallController {

    private final SinchClient client;
    private final Handler handler;
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private boolean respectNativeCalls = true;

    public CallController(SinchClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }

    public void setRespectNativeCalls(boolean respectNativeCalls) {
        this.respectNativeCalls = respectNativeCalls;
    }

    /** The call with this id, or null when this client placed none with it. */
    public Call getCall(String callId) {
        return calls.get(callId);
    }

    /**
     * @throws IllegalStateException when the client has not started
     */
    public Call callPhoneNumber(String phoneNumber, String cli) {
        if (!client.isStarted()) {
            throw new IllegalStateException("SinchClient not started");
        }
        Call call = new Call(UUID.randomUUID().toString(), phoneNumber, cli, handler);
        calls.put(call.getCallId(), call);
        return call;
    }

    // Stand-in controls: what a test reads back.

    public boolean isRespectingNativeCalls() {
        return respectNativeCalls;
    }

    /** The last call placed, or null. */
    public Call getLastCall() {
        Call last = null;
        for (Call call : calls.values()) {
            last = call;
        }
        return last;
    }

    /** Ends every call not ended yet; the client does this when it terminates. */
    public void endAll() {
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.getState() != CallState.ENDED) {
                call.end();
            }
        }
    }
}
