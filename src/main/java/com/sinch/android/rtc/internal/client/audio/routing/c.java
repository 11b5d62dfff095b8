/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.sinch.android.rtc.internal.client.audio.routing;

public abstract class c {}
