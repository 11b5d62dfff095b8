package com.welnelin.cubamessengerapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.media.AppLogger;

/**
 * Mobile data on request (connectivity checks are in app.media.ApiClient and
 * helpers.NetworkHelper).
 */
public class NetworkUtils {

    private static final String logTag = "CMAPP_" + NetworkUtils.class.getSimpleName();

    private static ConnectivityManager.NetworkCallback mobileCallback = null;

    /**
     * Asks Android for a cellular data connection (enable) or lets the one asked for go (disable).
     * Returns false when the request could not be made.
     */
    public static boolean requestMobileData(Context context, boolean enable) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            if (mobileCallback != null) {
                manager.unregisterNetworkCallback(mobileCallback);
                mobileCallback = null;
            }
            if (enable) {
                mobileCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        AppLogger.log(logTag, "Mobile data available");
                    }
                };
                manager.requestNetwork(new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build(), mobileCallback);
            }
            return true;
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
            return false;
        }
    }
}
