/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc.calling): the timing of one
 * call. Times are SystemClock.elapsedRealtime() values, so a test moves them with the clock.
 */
package com.sinch.android.rtc.calling;

import android.os.SystemClock;

public class CallDetails {

    long startedTime;
    long establishedTime;
    long endedTime;

    CallDetails() {
        startedTime = SystemClock.elapsedRealtime();
    }

    /** Whole seconds from establishment to the end (or to now); 0 for a call never established. */
    public int getDuration() {
        if (establishedTime == 0) {
            return 0;
        }
        long end = endedTime > 0 ? endedTime : SystemClock.elapsedRealtime();
        return (int) ((end - establishedTime) / 1000L);
    }

    @Override
    public String toString() {
        return "CallDetails{startedTime=" + startedTime + ", establishedTime=" + establishedTime
                + ", endedTime=" + endedTime + ", duration=" + getDuration() + "}";
    }
}
