/*
 * Reports network state from the connectivity service: either whether any active network exists,
 * or a code that tells Wi-Fi from mobile. setMobileDataEnabled toggles mobile data by reaching
 * through reflection into the manager's internal service object.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p/>
 * NetworkHelper
 * <p/>
 * Network connection helper
 */

public class NetworkHelper {

    public static boolean isNetworkConnected ( Context context ) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network entry exists.
        return conMgr.getActiveNetworkInfo () != null;
    }

    /**
     * Returns 0 if not connected, 1 for wifi, 2 for mobile
     */
    public static int getNetworkStatus ( Context context ) {
        int status = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo wifiNetwork = cm.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi is checked first, so with both connected the result is 1. A missing manager,
            // or neither network connected, leaves 0.
            if (wifiNetwork != null && wifiNetwork.isConnected ()) {
                status = 1;
            } else if (mobileNetwork != null && mobileNetwork.isConnected ()) {
                status = 2;
            }
        }

        return status;
    }

    public static void setMobileDataEnabled ( Context context, boolean enabled )
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        ConnectivityManager conman = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
        // Reads the manager's private mService field, then looks up setMobileDataEnabled(boolean)
        // on that object's class and calls it. If the field or method is absent, the lookup
        // exception propagates to the caller.
        Field connectivityManagerField = Class.forName ( conman.getClass ().getName () ).getDeclaredField ( "mService" );
        connectivityManagerField.setAccessible ( true );
        Object connectivityManager = connectivityManagerField.get ( conman );
        Class<?> connectivityManagerClass = Class.forName ( connectivityManager.getClass ().getName () );
        Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod ( "setMobileDataEnabled", Boolean.TYPE );
        setMobileDataEnabledMethod.setAccessible ( true );
        setMobileDataEnabledMethod.invoke ( connectivityManager, enabled );
    }

}
