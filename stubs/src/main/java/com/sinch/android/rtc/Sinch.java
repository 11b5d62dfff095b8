/*
 * Stand-in for the Sinch In-app Calling SDK (com.sinch.android.rtc, shipped as an AAR that no
 * registry here serves): the SDK entry class, which reports the SDK version.
 */
package com.sinch.android.rtc;

public final class Sinch {

    /** What this stand-in reports as its version, so logs show that no real SDK was used. */
    static final String VERSION = "stand-in";

    private Sinch() {
    }

    public static String getVersion() {
        return VERSION;
    }
}
