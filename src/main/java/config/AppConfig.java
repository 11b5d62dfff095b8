/*
 * Holds shared constants as public static fields: the server host and API and web URL templates,
 * request and response key names, storage folder and extension names, preference names, size and
 * media limits, and list texts. Many URL fields are printf-style templates whose %s slots are
 * filled in order by String.format, and many values are built by concatenating earlier fields. No
 * field is final, so any code can reassign one, and each derived value is computed only once, when
 * the class initializes.
 */
package config;

import app.media.CommonUtils;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly.
 */
public abstract class AppConfig {

    //Constantes generales
    public static String DEFAULT_COUNTRY_CODE = "+53";
    /**
     * Colors are six-digit hex RGB strings with a leading #.
     */
    public static String DEFAULT_COLOR = "#CCCCCC";
    /**
     * Eighteen colors. The array is mutable, so writing one element changes it for every reader.
     */
    public static String[] CHAT_COLORS = {
            "#c30a0c",
            "#f9cc0a",
            "#26207b",
            "#058b45",
            "#e1c72c",
            "#e35d02",
            "#de0404",
            "#073d49",
            "#6f0f67",
            "#00ff99",
            "#339933",
            "#ff9933",
            "#8f4700",
            "#005eff",
            "#6300ff",
            "#fd00ff",
            "#ff0067",
            "#ff9a00"
    };

    //Urls
    public static String DOMAIN = "app-service.example";
    /**
     * The concatenations run once, in declaration order, when AppConfig initializes. Reassigning
     * DOMAIN afterwards does not change WWW_DOMAIN, SUPPORT_EMAIL or any URL built from them.
     */
    public static String WWW_DOMAIN = "www." + DOMAIN;
    public static String API_VERSION = "v2";
    public static String WEB_VERSION = "v2";
    public static String SUPPORT_EMAIL = "info@" + DOMAIN;
    public static String API_URL_FORMAT = "https://" + WWW_DOMAIN + "/api/" + API_VERSION + "/%s";
    /**
     * Path constants carry no leading slash because the template already ends with
     * /api/<version>/.
     */
    public static String LOGIN_SEND_SMS_PATH = "login/send_sms";
    public static String LOGIN_GET_TOKEN_PATH = "login/get_token";
    public static String LOGIN_GET_TOKEN_PWD_PATH = "login/get_token_pwd";
    public static String LOGOUT_PATH = "login/logout";
    public static String SYNC_SYNCHRONIZE_PATH = "sync/synchronize";
    public static String SYNC_PING_PATH = "sync/ping";
    public static String SYNC_UPDATE_PUSH_TOKEN_PATH = "sync/update_push_token";
    public static String SYNC_UPDATE_PUSH_TOKEN_ERROR_PATH = "sync/update_push_token_error";
    public static String CALL_GET_SINCH_ID_PATH = "call/get_sinch_id";
    public static String USER_UPDATE_PHOTO_PATH = "user/update_photo";
    public static String USER_DELETE_PHOTO_PATH = "user/delete_photo";
    public static String USER_UPDATE_NAME_PATH = "user/update_name";
    public static String USER_UPDATE_PHONE_PATH = "user/update_phone";
    public static String USER_UPDATE_EMAIL_PATH = "user/update_email";
    public static String USER_UPDATE_EMAIL_PROMO_PATH = "user/update_email_promo";
    public static String CONTACT_ADD_PATH = "contact/add";
    public static String CONTACT_UPDATE_PATH = "contact/update";
    public static String CONTACT_DELETE_PATH = "contact/delete";
    public static String CONTACT_BLOCK_PATH = "contact/block";
    public static String CONTACT_UNBLOCK_PATH = "contact/unblock";
    public static String CONTACT_UPDATE_PHOTO_PATH = "contact/update_photo";
    public static String CONTACT_DELETE_PHOTO_PATH = "contact/delete_photo";
    public static String CONTACT_CUBA_SYNC_PATH = "contact/cuba_sync";
    public static String MESSAGE_SEND_PATH = "message/send";
    public static String MESSAGE_DELETE_PATH = "message/delete";
    public static String MESSAGE_DELETE_ALL_PATH = "message/delete_all";
    public static String RECHARGE_DELETE_PATH = "recharge/delete";
    public static String RECHARGE_DELETE_ALL_PATH = "recharge/delete_all";
    public static String CALL_DELETE_PATH = "call/delete";
    public static String CALL_DELETE_ALL_PATH = "call/delete_all";
    /**
     * These two URLs spell out v2 instead of reading API_VERSION, so a change to API_VERSION
     * leaves them as they are.
     */
    public static String APP_IMAGE_URL = "https://" + WWW_DOMAIN + "/api/v2/app/get_image";
    public static String HOME_ACTIONS_URL = "https://" + WWW_DOMAIN + "/api/v2/app/get_home_actions";

    //Atributos
    public static String KEY_SUCCESS = "success";
    public static String KEY_COUNTRY_CODE = "country_code";
    public static String KEY_PHONE_NUMBER = "phone_number";
    public static String KEY_LANDLINE = "landline";
    public static String KEY_SMS_CODE = "sms_code";
    public static String KEY_DEVICE_ID = "device_id";
    public static String KEY_DEVICE_MODEL = "device_model";
    public static String KEY_DEVICE_OS = "device_os";
    public static String KEY_DEVICE_OS_VERSION = "device_os_version";
    public static String KEY_DEVICE_APP_VERSION = "device_app_version";
    public static String KEY_ERROR = "error";
    public static String KEY_ERROR_MESSAGE = "error_message";
    /**
     * Holds the same value as CONTACT_ID_KEY, MESSAGE_ID_KEY and CALL_ID_ALT_KEY, so any of them
     * reads or writes the same entry.
     */
    public static String KEY_ID = "id";
    public static String KEY_DATE = "date";
    public static String KEY_STATUS = "status";
    public static String KEY_PROFILE_PHOTO = "profile_photo";
    public static String KEY_CODE = "code";
    public static String KEY_EMAIL = "email";
    public static String KEY_EMAIL_PROMO = "email_promo";
    public static String KEY_EMAIL_VERIFIED = "email_verified";
    public static String KEY_BALANCE = "balance";
    public static String KEY_BALANCE_CALL = "balance_call";
    public static String KEY_RELIABLE = "reliable";
    public static String KEY_RELIABLE2 = "reliable2";
    public static String KEY_DEVICE_PUSH_TOKEN = "device_push_token";
    public static String KEY_SEND_SMS = "send_sms";
    public static String KEY_NAME = "name";
    public static String KEY_EMPTY_NAME = "empty_name";
    public static String KEY_CARD_LAST4 = "card_last4";
    public static String KEY_COLOR = "color";
    public static String KEY_AUTH_TOKEN = "auth_token";
    public static String KEY_PUSH_TOKEN = "push_token";
    public static String KEY_PUSH_TOKEN_ERROR = "push_token_error";
    public static String KEY_USER = "user";
    public static String KEY_CONTACTS = "contacts";
    public static String KEY_MESSAGES = "messages";
    public static String KEY_CALLS = "calls";
    public static String KEY_CONFIG = "config";
    public static String KEY_RECHARGES = "recharges";
    public static String KEY_ACTIONS = "actions";
    public static String KEY_IMAGE = "image";
    public static String KEY_TITLE = "title";
    public static String KEY_ACTION = "action";
    public static String KEY_PROMO_ACTIVE = "promo_active";
    public static String KEY_PROVIDER_ID = "provider_id";
    public static String KEY_DURATION = "duration";

    //Enlaces
    public static String CALL_ENDED_URL = "https://" + WWW_DOMAIN + "/sinch/voice/app_llamada_terminada.php";
    /**
     * Three %s slots, filled in order: two path segments, then the t query value.
     */
    public static String RECHARGE_CELL_URL = "https://" + WWW_DOMAIN + "/pagar/" + WEB_VERSION + "/recarga-celular/%s/%s?t=%s";
    /**
     * Appends a fourth slot, so String.format needs four arguments. For example, (a, b, c, d)
     * gives .../recarga-celular/a/b?t=c&contact_name=d. String.format does no URL encoding, so a
     * name containing spaces or & would break the query unless it is encoded beforehand.
     */
    public static String RECHARGE_CELL_CONTACT_URL = RECHARGE_CELL_URL + "&contact_name=%s";
    public static String RECHARGE_NAUTA_URL = "https://" + WWW_DOMAIN + "/pagar/" + WEB_VERSION + "/recarga-nauta/%s/%s?t=%s";
    /**
     * Five slots in all: the three from the base template, then contact_name, then contact_phone.
     */
    public static String RECHARGE_NAUTA_CONTACT_URL = RECHARGE_NAUTA_URL + "&contact_name=%s&contact_phone=%s";
    /**
     * Two slots each: one path segment, then the t query value.
     */
    public static String CALLS_HISTORY_URL = "https://" + WWW_DOMAIN + "/pagar/" + WEB_VERSION + "/llamadas/%s?t=%s";
    public static String MESSAGES_HISTORY_URL = "https://" + WWW_DOMAIN + "/pagar/" + WEB_VERSION + "/mensajes/%s?t=%s";
    /**
     * SUPPORT_URL, PORTAL_URL and CARDS_URL each take one argument; TRANSACTIONS_URL takes two,
     * auth first and then p.
     */
    public static String SUPPORT_URL = "https://" + WWW_DOMAIN + "/app/soporte/?auth=%s";
    public static String CARDS_URL = "https://" + WWW_DOMAIN + "/pagar/v2/tarjetas/%s";
    public static String TRANSACTIONS_URL = "https://" + WWW_DOMAIN + "/app/transacciones/?auth=%s&p=%s";
    public static String PORTAL_URL = "https://" + WWW_DOMAIN + "/app/portal/?auth=%s";
    /**
     * Only the t value is a slot; the path segments before it are fixed text.
     */
    public static String HELP_URL = "https://" + WWW_DOMAIN + "/app/ayuda/android/11.13/?t=%s";
    public static String PRIVACY_POLICY_URL = "https://" + WWW_DOMAIN + "/app/politica_privacidad/android.php";

    /**
     * Computed once, at class initialization, by CommonUtils.decryptDes. If that call throws,
     * AppConfig fails with ExceptionInInitializerError, and every later access to the class throws
     * NoClassDefFoundError.
     */
    public static String DECODED_CONSTANT = CommonUtils.decryptDes("61kd97s+Ngkr7kM/XB/7Kg==");
    public static String FN_KEY = "fn";
    public static String DELETE_CONVERSATION_KEY = "eliminar_conversacion";
    public static String HISTORIC_MESSAGES_KEY = "mensajes_historicos";
    public static String IAP_GP_PAYMENT_KEY = "pago_IAP_GP";

    //Parametros de request y respuesta
    public static String KEY_USER_ID = "id_usuario";
    /**
     * Holds the same value as KEY_EMAIL.
     */
    public static String KEY_USER_EMAIL = "email";
    public static String KEY_PASSWORD = "clave";
    public static String KEY_NEW_PASSWORD = "clave_nueva";
    public static String KEY_DATA = "data";
    public static String KEY_SINCH_ID = "id_sinch";
    public static String KEY_DURATION_ES = "duracion";
    public static String LOGS_KEY = "logs";
    public static String LOGS_ALL_KEY = "logs_all";
    public static String NAUTA_KEY = "nauta";
    /**
     * CONTACT_NAME_KEY, CONTACT_COLOR_KEY and CONTACT_ID_KEY hold the same strings as KEY_NAME,
     * KEY_COLOR and KEY_ID, so the two sets are interchangeable at runtime.
     */
    public static String CONTACT_NAME_KEY = "name";
    public static String CONTACT_COLOR_KEY = "color";
    public static String CONTACT_ID_KEY = "id";
    public static String CONTACT_BLOCKED_KEY = "blocked";
    public static String CONTACT_HAS_PHOTO_KEY = "con_foto";
    public static String CONTACT_PHOTO_KEY = "photo";
    public static String MESSAGE_ID_KEY = "id";
    public static String MESSAGE_CONTACT_ID_KEY = "contact_id";
    public static String MESSAGE_TEXT_KEY = "text";
    public static String MESSAGE_EMOJI_KEY = "mensaje_emoji";
    public static String MESSAGE_RECEIVED_KEY = "received";
    public static String MESSAGE_LOCAL_KEY = "local";
    public static String MESSAGE_USER_EMAIL_KEY = "useremail";
    public static String MESSAGE_MULTIPLE_KEY = "multiple";
    /**
     * The two call id keys hold different values, and the alternate one collides with KEY_ID.
     */
    public static String CALL_ID_KEY = "id_llamada";
    public static String CALL_ID_ALT_KEY = "id";
    public static String ALERT_KEY = "alerta";
    public static String NOTICE_KEY = "aviso";
    public static String NOTIFICATION_KEY = "notificacion";
    public static String PENDING_ID_KEY = "pendingId";
    public static String LOCAL_ID_KEY = "localId";
    public static String FINAL_KEY = "final";
    public static String AMOUNT_KEY = "amount";
    public static String TYPE_KEY = "type";
    public static String FILE_KEY = "file";
    public static String FILE_TYPE_KEY = "file_type";
    public static String AUDIO_TYPE = "audio";
    public static String PHOTO_TYPE = "photo";
    public static String VIDEO_TYPE = "video";
    public static String QUANTITY_KEY = "cantidad";
    public static String TRANSACTION_ID_KEY = "id_transaccion";
    public static String TIMESTAMP_KEY = "timestamp";
    public static String TOKEN_KEY = "token";
    public static String RECEIPT_KEY = "receipt";

    //Rutas
    public static String AUDIO_FOLDER = "/Chats/Audios/";
    /**
     * Folder constants begin and end with a slash, so a base directory, folder, file name and
     * extension join directly. For example, base + AUDIO_FOLDER + "x" + AUDIO_EXTENSION gives
     * base/Chats/Audios/x.3gp.
     */
    public static String AUDIO_EXTENSION = ".3gp";
    public static String PHOTO_FOLDER = "/Chats/Photos/";
    public static String PHOTO_EXTENSION = ".jpg";
    public static String VIDEO_FOLDER = "/Chats/Videos/";
    public static String VIDEO_EXTENSION = ".mp4";
    public static String FILE_FOLDER = "/Chats/Archivos/";
    public static String FILE_EXTENSION = ".zip";
    public static String CONTACTS_FOLDER = "/Contacts/";
    public static String CONTACT_PHOTO_EXTENSION = ".jpg";
    /**
     * IMAGE_EXTENSION and IMAGE_PNG_EXTENSION are both .png.
     */
    public static String IMAGE_EXTENSION = ".png";
    public static String IMAGES_FOLDER = "/Images/";
    public static String IMAGE_PNG_EXTENSION = ".png";
    public static String JSON_EXTENSION = ".json";
    public static String HOME_ACTIONS_FOLDER = "/HomeActions/";

    //Textos
    public static String CALL_PREFIX = "<Llamada";
    public static String RECHARGE_REQUEST_PREFIX = "[Solicitud de recarga";
    /**
     * Both suffixes start with RECHARGE_REQUEST_PREFIX, so a startsWith check on the prefix
     * matches either tag. Matching one exact tag needs its suffix constant: this one closes with ]
     * right after the prefix, while the next adds a word before ].
     */
    public static String RECHARGE_REQUEST_SUFFIX = RECHARGE_REQUEST_PREFIX + "]";
    public static String RECHARGE_REQUEST_NAUTA_SUFFIX = RECHARGE_REQUEST_PREFIX + " Nauta]";

    public static String PENDING_AUDIO_KEY = "pending_audio";
    public static String PENDING_IMAGE_KEY = "pending_image";
    public static String PENDING_VIDEO_KEY = "pending_video";
    public static String PENDING_FILE_KEY = "pending_file";

    //Preferencias
    public static String ATT_SECRET_ID = "ATT*ST";
    public static String DATA_FILE_NAME = "datos";
    public static String PREF_PHONE_DATA_NUMBER = "PhoneDataNumber";
    public static String PREF_PHONE_VERIFY_CODE = "PhoneDataVerifyCode";
    public static String PREF_EMAIL_VERIFY_CODE = "EmailVerifyCode";
    public static String PD_SECRET_ID = "PD*ST";
    public static String PN_SECRET_ID = "PN*ST";
    public static String PREF_NAUTA_USER = "NautaUser";
    public static String PREF_MESSAGE_LENGTH = "MessageLength";
    public static String SMS_TYPE = "sms";
    public static String PREF_DATE = "Date";
    public static String PREF_RINGTONE = "Ringtone";
    public static String PREF_LAST_CHECK_MAIL = "LastCheckMail";
    public static String PREF_PROFILE_PHOTO = "ProfilePhoto";
    public static String PREF_PROMO_ACTIVE = "PromoActive";

    //Otros
    public static float MAX_IMAGE_DIMENSION = 800;
    /**
     * Sizes are in bytes: 1024 * 100 = 102,400, up to 1024 * 1500 = 1,536,000. These int products
     * fit easily and widen to long.
     */
    public static long SIZE_100KB = 1024 * 100;
    public static long SIZE_300KB = 1024 * 300;
    public static long SIZE_400KB = 1024 * 400;
    public static long SIZE_500KB = 1024 * 500;
    public static long SIZE_1500KB = 1024 * 1500;
    /**
     * The high and low bit rates differ by a factor of 100 (800,000 versus 8,000).
     */
    public static int VIDEO_BIT_RATE_HIGH = 800000;
    public static int VIDEO_BIT_RATE_LOW = 8000;
    public static int VIDEO_FRAME_RATE = 15;

    //Parámetros de configuración
    public static String PREF_EMAIL_INTERNET_WIFI = "EmailInternetWiFi";
    public static String PREF_AUTO_CONFIG_ACTIVE = "AutoConfigActive";
    public static String PREF_AUTO_CONFIG_ACTIVE_WIFI = "AutoConfigActiveWiFi";
    public static String PREF_AUTO_CONFIG_APP_CLOSE = "AutoConfigAppClose";
    public static String PREF_AUTO_CONFIG_APP_CLOSE_WIFI = "AutoConfigAppCloseWIFI";
    public static String PREF_AUTO_CONFIG_NIGHT = "AutoConfigNight";
    public static String PREF_SOUND_ARRIVE = "SoundArrive";
    public static String PREF_SOUND_ARRIVE_TITLE = "SoundArriveTitle";
    public static String PREF_SOUND2_ARRIVE = "Sound2Arrive";
    public static String PREF_SOUND2_ARRIVE_TITLE = "Sound2ArriveTitle";
    public static String PREF_SOUND_SEND = "SoundSend";
    public static String PREF_SOUND_SEND_TITLE = "SoundSendTitle";
    public static String PREF_LAST_APP_OPEN = "LastAppOpen";
    public static String PREF_LAST_FILE_RECEIVED = "LastFileReceived";
    public static String PREF_SHOW_UNREAD_ALERT = "ShowUnreadAlert";
    public static String PREF_CUBA_CONTACTS_SYNCED = "CubaContactsSynchronized";

    //Dominios correos Nauta
    public static String NAUTA_DOMAIN_SUFFIX = "@nauta.cu";
    public static String NAUTA_COM_DOMAIN_SUFFIX = "@nauta.com.cu";

    public static int MESSAGES_PAGE_SIZE = 30;

    //Textos de listas
    public static String EMPTY_CALLS_TEXT = "Sin llamadas";
    public static String EMPTY_RECHARGES_TEXT = "Sin recargas";
    public static String EMPTY_MESSAGES_TEXT = "Sin mensajes";
    public static String EMPTY_RESULTS_TEXT = "Sin resultados";

}
