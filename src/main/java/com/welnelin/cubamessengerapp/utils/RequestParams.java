package com.welnelin.cubamessengerapp.utils;

import android.app.Activity;

import com.welnelin.cubamessengerapp.app.AppConfig;

/**
 * Where the legacy screens' requests go: the API for users online, or the one for users in Cuba.
 * (The request parameters themselves are built by app.media.ContactNavigator.buildContactParams.)
 */
public class RequestParams {

    public static String apiUrl = AppConfig.API_URL;

    public static void setupOnline(Activity activity) {
        apiUrl = AppConfig.API_URL;
    }

    public static void setupCuba(Activity activity) {
        apiUrl = AppConfig.API_CUBA_URL;
    }
}
