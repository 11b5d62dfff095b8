package com.welnelin.cubamessengerapp.config;

/**
 * Names of the legacy registration and recharge screens that the current settings
 * (config.AppConfig, com.welnelin.cubamessengerapp.app.AppConfig) don't hold.
 */
public class AppConstants {

    // Legacy API commands ("fn") and parameters
    public static String ACTION_REGISTER_TOKEN = "registrar_token";
    public static String ACTION_RECOVER = "recuperar_clave";
    public static String ACTION_SEND_NEW_CODE = "enviar_codigo";
    public static String ACTION_CHANGE_EMAIL = "cambiar_email";
    public static String PARAM_NEW_EMAIL = "email_nuevo";
    public static String DELETE_RECHARGE_ACTION = "eliminar_recarga";
    public static String DELETE_NAUTA_ACTION = "eliminar_recargas";
    public static String KEY_DEVICE_TYPE = "tipo_dispositivo";
    public static String KEY_DEVICE_TOKEN = "token_dispositivo";
    public static String KEY_TOKEN = "token";
    public static String KEY_PHONE = "telefono";
    public static String KEY_LOGIN = "email";
    public static String KEY_ACCOUNT_TYPE = "tipo_cuenta";
    public static String KEY_VERIFIED = "verificado";
    public static String RECHARGE_ID_KEY = "id_recarga";
    public static String RECHARGE_NUMBER_KEY = "numero";

    /** MainActivityFragment.startCall: the mail check mode that only connects. */
    public static int CONNECT_REQUEST = 0;
    /** The phone of a contact that has none. */
    public static String EMPTY_PHONE = "+";

    // Settings (app.contacts.ConfigDao keys)
    public static String PREF_ENCODED_PHONE = "EncodedPhone";
    public static String PREF_CLEARED_ON_REGISTER = "ClearedOnRegister";

    // The balance page (app.AppConfig.BALANCE_URL) for a user and password, each encoded (StringEncoder)
    public static String URL_BALANCE = com.welnelin.cubamessengerapp.app.AppConfig.BALANCE_URL + "%s&uid=%s";
}
