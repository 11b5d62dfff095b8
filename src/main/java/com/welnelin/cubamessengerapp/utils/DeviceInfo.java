package com.welnelin.cubamessengerapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import app.media.AppLogger;

/**
 * The device's own phone number (the SIM's line 1).
 */
public class DeviceInfo {

    private static final String logTag = "CMAPP_" + DeviceInfo.class.getSimpleName();

    /**
     * The line 1 number in "+CC..." form, or "" when the SIM gives none (READ_PHONE_STATE is
     * needed).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            if (number == null || number.isEmpty()) {
                return "";
            }
            number = number.replaceAll("[^0-9+]", "");
            return number.startsWith("+") ? number : "+" + number;
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
            return "";
        }
    }
}
