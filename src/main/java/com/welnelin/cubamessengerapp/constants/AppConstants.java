package com.welnelin.cubamessengerapp.constants;

/**
 * Names of the legacy screens that the current settings (config.AppConfig and
 * com.welnelin.cubamessengerapp.app.AppConfig) don't hold. Commands and parameters are those of
 * the legacy API ("fn" commands, "success" replies).
 */
public class AppConstants {

    // Check service intervals, in milliseconds (CMActivity.scheduleCheck)
    /** While messages are coming in, and always in Cuba. */
    public static final long INTERVAL_ACTIVE = 60000L;
    public static final long INTERVAL_DEFAULT = 120000L;
    public static final long INTERVAL_OFFLINE = 300000L;
    public static final long INTERVAL_NO_BALANCE = 900000L;

    // Legacy API commands and parameters
    public static String ACTION_PAY_CONFIG = "configurar_pago";
    public static String ACTION_MODIFY_PAY = "modificar_pago";
    /** The push topic every legacy client subscribes to. */
    public static String ACTION_UPDATE = "actualizar";
    public static String PARAM_CHECK_CONNECTION = "conexion";
    public static String PARAM_PAY_ENABLED = "pago_activo";
    public static String PARAM_VERIFIED = "verificado";
    public static String PAY_ENABLED = "pago_activo";
    /** The app version in the reply to a version check. */
    public static String KEY_VERSION = "version";

    // The balance page (app.AppConfig.BALANCE_URL) for a user id and key, each encoded (StringEncoder)
    public static String BALANCE_URL_FORMAT = com.welnelin.cubamessengerapp.app.AppConfig.BALANCE_URL + "%s&uid=%s";

    // Settings (app.contacts.ConfigDao keys)
    public static String PREF_NAUTA_MAIL_ENABLED = "NautaMailEnabled";
    public static String PREF_WIFI_MAIL_ENABLED = "WiFiMailEnabled";
    public static String SEND_CONFIG_ENABLED = "SendConfigEnabled";
    public static String PREF_SEND_LOCAL = "SendLocal";
    public static String PREF_SEND_EMAIL_GMAIL = "SendEmailGmail";
    public static String PREF_EMAIL_CHANGE = "EmailChange";
    public static String EMAIL_INTERNET_FIRST_KEY = "EmailInternetFirst";

    // Automatic check intervals offered by the auto-check screen, in minutes, in spinner order
    public static Integer[] AUTO_CHECK_INTERVALS = {5, 10, 15, 30, 60};
    public static Integer[] AUTO_CHECK_WIFI_INTERVALS = {5, 10, 15, 30, 60};
    public static Integer[] AUTO_CHECK_NIGHT_INTERVALS = {0, 30, 60, 120};

    /** MainActivity.setFlag: reload the user data on the next resume. */
    public static String REFRESH_USER_DATA = "RefreshUserData";
}
