/*
 * Country checks. isValidNumber accepts an eight-character number starting with 5 once spaces are
 * removed. isInCuba decides from the device's country code, then the network operator name, then
 * the SIM operator name.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.welnelin.cubamessengerapp.app.AppConfig;

import app.media.PhoneUtils;

/**
 * <p/>
 * Cuba
 * <p/>
 * Cuba country helper
 */

public class Cuba {
    /**
     * Check if is valid mobile cuban number
     */
    public static boolean isValidNumber ( String phone ) {
        boolean isIt = false;

        // Spaces are stripped first, so "5 123 4567" becomes "51234567" and passes.
        phone = phone.replace ( " ", "" );

        if (phone.length () == 8 && phone.substring ( 0, 1 ).equals ( "5" )) { isIt = true; }

        return isIt;
    }

    public static boolean isInCuba ( Context context ) {
        boolean inCU = true;

        if (AppConfig.APP_DEBUG) LogHelper.Log ( "CUBA", "region: " + PhoneUtils.getCountryCode ( context ) );

        // The result stays true unless the country code differs from "CU" and neither operator
        // name contains "cuba" in any letter case. The SIM name is read only when the network name
        // fails the check.
        if (!"CU".equals ( PhoneUtils.getCountryCode ( context ) ) ) {

            TelephonyManager tm = (TelephonyManager) context.getSystemService ( Context.TELEPHONY_SERVICE );
            String networkOperatorName = tm.getNetworkOperatorName ();

            if (AppConfig.APP_DEBUG) LogHelper.Log ( "CUBA", "networkOperatorName: " + networkOperatorName );

            if (!networkOperatorName.toLowerCase ().contains ( "cuba" )) {
                String simOperatorName = tm.getSimOperatorName ();

                if (AppConfig.APP_DEBUG) LogHelper.Log ( "CUBA", "simOperatorName: " + simOperatorName );

                if (!simOperatorName.toLowerCase ().contains ( "cuba" )) {
                    inCU = false;
                }
            }
        }

        return inCU;
    }
}
