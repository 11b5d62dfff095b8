/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.sinch.android.rtc.internal.client.callquality.warning;

public abstract class a_2 {}
