package com.welnelin.cubamessengerapp.common;

/**
 * Names of the legacy main screen that the current settings (config.AppConfig) don't hold.
 */
public class AppConstants {

    // Check service interval by account kind (MainActivity.onPause), in milliseconds
    public static final long BALANCE_SMS = com.welnelin.cubamessengerapp.constants.AppConstants.INTERVAL_NO_BALANCE;
    public static final long BALANCE_USD = com.welnelin.cubamessengerapp.constants.AppConstants.INTERVAL_DEFAULT;
    public static final long BALANCE_CUP = com.welnelin.cubamessengerapp.constants.AppConstants.INTERVAL_ACTIVE;
    /** The interval the tabs start the check service with. */
    public static final long CHECK_SERVICE_MODE = com.welnelin.cubamessengerapp.constants.AppConstants.INTERVAL_DEFAULT;

    /** Asks the legacy API's check for the current app version. */
    public static String VERSION_CHECK_PARAM = "version";
    /** The address of broadcast messages, which have no chat. */
    public static String BROADCAST_MESSAGE_ADDRESS = "0";
    /** Pending mail downloaded by "download the last messages". */
    public static int LAST_MESSAGES_COUNT = 10;

    // Folders under the app's files folder
    public static String CHATS_PATH = "/Chats/";
    public static String CALLS_PATH = "/Calls/";
    public static String BALANCES_PATH = "/Balances/";
    public static String RECHARGES_PATH = "/Recharges/";

    // Settings (app.contacts.ConfigDao keys)
    public static String CONNECTION_ALERTS = "ConnectionAlerts";
    public static String WIFI_ALERTS = "WiFiAlerts";
    public static String LAST_FIREBASE_TOKEN = "LastFirebaseToken";
    public static String UUID = "UUID";
}
