package com.sinch.android.rtc.calling;

import java.util.ArrayList;
import java.util.List;

/** A call whose state the test sets, keeping the listeners the code under test adds. */
public class FakeCall extends Call {
    public CallState state = CallState.PROGRESSING;
    public final List<CallListener> listeners = new ArrayList<>();

    public FakeCall() {
        super("call", "", "", null);
    }

    @Override
    public CallState getState() {
        return state;
    }

    @Override
    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }
}
