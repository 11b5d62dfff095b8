package com.welnelin.cubamessengerapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.List;

import app.media.AppLogger;
import app.media.PhoneUtils;

/**
 * The device's own phone number (the SIM's line 1) and calling code.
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

    /**
     * The calling code of the device's country (app.media.PhoneUtils.getCountryCode), 0 when
     * unknown. The list of countries is not needed for it.
     */
    public static int getCountryIndex(Context context, List<?> countries) {
        String region = PhoneUtils.getCountryCode(context);
        return region == null ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }

}
