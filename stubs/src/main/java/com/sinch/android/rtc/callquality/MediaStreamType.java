/*
 * Stand-in for the calling SDK (com.sinch.android.rtc.callquality, not served by the registries
 * here): the kind of media a call-quality warning is about.
 */
package com.sinch.android.rtc.callquality;

public enum MediaStreamType {
    AUDIO,
    VIDEO
}
