/*
 * Holds the app-wide settings that other classes read by name. These cover the log tag prefix and
 * debug switch, the UI broadcast action, and the API endpoints with the command and JSON key
 * strings of the server protocol. They also cover the SMS notice phrases, file paths and
 * extensions, placeholder image names, config table keys and default mail server settings. All
 * members are static fields with initial values and there are no methods, so nothing needs setting
 * up before use.
 */
package com.welnelin.cubamessengerapp.app;

/**
 * Fields are public and not final, so any class can reassign a value at run time and every reader
 * then sees it. Because they are not final, none is a compile-time constant copied into other
 * classes. COLORS holds 72 entries, one 18-colour sequence repeated four times, and SMS_EMAILS
 * holds 28 entries.
 */
public class AppConfig {

    // LogTag
    public static String APP_TAG = "CMAPP_";

    // APP DEBUG
    public static boolean APP_DEBUG = false;

    // APP BROADCAST TAG
    public static String APP_BROADCAST = "com.welnelin.cubamessengerapp.Broadcast";

    // APP MAIL DATA
    public static String SMS_SUBJECT = "Nuevo mensaje";

    // SMS_EMAILS - Correos que reciban SMS
    public static String[] SMS_EMAILS = {"relay01@mail.example", "relay02@mail.example", "relay03@mail.example",
                                        "relay04@mail.example", "relay05@mail.example", "relay06@mail.example",
                                        "relay07@mail.example", "relay08@mail.example", "relay09@mail.example",
                                        "relay10@mail.example", "relay11@mail.example", "relay12@mail.example",
                                        "relay13@mail.example", "relay14@mail.example", "relay15@mail.example",
                                        "relay16@mail.example", "relay17@mail.example", "relay18@mail.example",
                                        "relay19@mail.example", "relay20@mail.example", "relay21@mail.example",
                                        "relay22@mail.example", "relay23@mail.example", "relay24@mail.example",
                                        "relay25@mail.example", "relay26@mail.example", "relay27@mail.example",
                                        "relay28@mail.example"};

    // COUNTRY CODE
    public static String CUBA_CODE = "+53";

    // APP COLORS
    public static String[] COLORS = {"#c30a0c","#f9cc0a","#26207b","#058b45","#e1c72c","#e35d02","#de0404","#073d49","#6f0f67","#00ff99",
                                        "#339933","#ff9933","#8f4700","#005eff","#6300ff","#fd00ff","#ff0067","#ff9a00","#c30a0c","#f9cc0a",
                                        "#26207b","#058b45","#e1c72c","#e35d02","#de0404","#073d49","#6f0f67","#00ff99","#339933","#ff9933",
                                        "#8f4700","#005eff","#6300ff","#fd00ff","#ff0067","#ff9a00","#c30a0c","#f9cc0a","#26207b","#058b45",
                                        "#e1c72c","#e35d02","#de0404","#073d49","#6f0f67","#00ff99","#339933","#ff9933","#8f4700","#005eff",
                                        "#6300ff","#fd00ff","#ff0067","#ff9a00","#c30a0c","#f9cc0a","#26207b","#058b45","#e1c72c","#e35d02",
                                        "#de0404","#073d49","#6f0f67","#00ff99","#339933","#ff9933","#8f4700","#005eff","#6300ff","#fd00ff",
                                        "#ff0067","#ff9a00"};

    // API URLs
    public static String API_URL = "http://www.chatapp.example/api/api.php";
    /**
     * A second endpoint beside API_URL, which is the one LoginActivity posts its login to.
     */
    public static String API_CUBA_URL = "http://www.chatapp.example/api/api_cuba.php";
    /**
     * Ends with an open query parameter, so a value has to be appended before the address is
     * complete.
     */
    public static String BALANCE_URL = "http://www.chatapp.example/aumentar_saldo.php?welnelin_email=";
    // Audio and photo files of the messages (the API gives the path)
    public static String FILES_URL = "http://www.chat-files.example";

    // API DATA
    public static String API_COMMAND = "fn";

    /**
     * LoginActivity reads this key with getBoolean to tell a successful response from a failed
     * one.
     */
    public static String API_RESPONSE = "respuesta";
    public static String API_ERRORCODE = "codigo_error";
    /**
     * On failure LoginActivity shows this text, falling back to its own message when the text is
     * empty.
     */
    public static String API_ERRORTEXT = "texto_error";

    /**
     * Sent as the value of API_COMMAND when logging in.
     */
    public static String API_LOGIN = "acceso";
    public static String API_REGISTER = "registro";

    public static String API_SENDMESSAGE = "enviar_mensaje";
    public static String API_ADDCONTACT = "contacto_anadir";
    public static String API_EDITCONTACT = "contacto_modificar";
    public static String API_DELETECONTACT = "contacto_eliminar";
    public static String API_BLOCKCONTACT = "bloquear_contacto";
    public static String API_UNBLOCKCONTACT = "desbloquear_contacto";
    public static String API_CHECK = "chequeo";
    /**
     * Read as a response field: a true value makes LoginActivity derive a verification code from
     * the phone.
     */
    public static String API_VERIFIED = "verificado";
    public static String API_UPDATEPHONE = "actualizar_telefono";
    public static String API_UPDATEPASSWORD = "cambiar_clave";

    public static String API_PARAM_SHOW = "mostrar";
    public static String API_PARAM_DATE = "fecha";

    /**
     * Read with getInt after a successful login and used as the user id for both the session and
     * the config table.
     */
    public static String API_PARAM_USERSERVERID = "id_usuario";
    public static String API_PARAM_USEREMAIL = "email";
    public static String API_PARAM_USERPASSWORD = "clave";
    public static String API_PARAM_NEWUSERPASSWORD = "clave_nueva";
    public static String API_PARAM_USERCUBAPHONE = "numero_cuba";
    public static String API_PARAM_CONTACTS = "contactos";
    public static String API_PARAM_PHONE = "numero";
    /**
     * Joined with API_PARAM_PHONE by LoginActivity into one number prefixed with a plus sign.
     */
    public static String API_PARAM_COUNTRYCODE = "codigo_pais";
    public static String API_PARAM_CONTACTNAME = "nombre";
    public static String API_PARAM_CONTACTCOLOR = "color";
    public static String API_PARAM_CONTACTSERVERID = "id_contacto";
    public static String API_PARAM_CONTACTBLOCKED = "bloqueado";
    public static String API_PARAM_MESSAGES = "mensajes";
    public static String API_PARAM_MESSAGESERVERID = "id_mensaje";
    public static String API_PARAM_MESSAGETEXT = "mensaje";
    public static String API_PARAM_MESSAGERECEIVED = "recibido";
    public static String API_PARAM_VERIFIEDCODE = "codigo";
    /**
     * Arrives as a string and is parsed to float by LoginActivity.
     */
    public static String API_PARAM_BALANCE = "saldo";
    public static String API_PARAM_PENDINGMESSAGES = "mensajes_por_recibir";
    public static String API_PARAM_UPDATED = "actualizado";

    public static String API_PARAM_PENDINGID = "pendingId";
    public static String API_PARAM_MESSAGEID = "messageId";
    public static String API_PARAM_CONTACTID = "contactId";

    public static String API_PARAM_FILE = "archivo";
    public static String API_PARAM_FILETYPE = "tipo_archivo";
    public static String API_PARAM_FILETYPE_AUDIO = "A";
    public static String API_PARAM_FILETYPE_PHOTO = "F";
    public static String API_PARAM_AUDIO = "audio";
    public static String API_PARAM_PHOTO = "foto";

    // Audio config
    public static String AUDIO_PATH = "/Chats/Audios/";
    /**
     * Includes the leading dot, so it can be appended directly to a base file name.
     */
    public static String AUDIO_EXT = ".3gp";

    // Photo config
    public static String PHOTO_PATH = "/Chats/Photos/";
    /**
     * Also includes the leading dot.
     */
    public static String PHOTO_EXT = ".jpg";

    // SMS COMMANDS
    public static String SMS_NEW_AUDIO = "te ha enviado un mensaje de voz";
    /**
     * Same text as the label SmsReceiver broadcasts for a new audio.
     */
    public static String SMS_NEW_AUDIO_MAILSUBJECT = "Nuevo audio";

    /**
     * SmsReceiver looks for this phrase anywhere in the SMS body, and only after the audio phrase
     * did not match.
     */
    public static String SMS_NEW_PHOTO = "te ha enviado una nueva foto";
    /**
     * Same text as the label SmsReceiver broadcasts for a new photo.
     */
    public static String SMS_NEW_PHOTO_MAILSUBJECT = "Nueva foto";

    // Default images for pending audio and photo
    public static String AUDIO_DEFAULT_IMAGE = "pending_audio";
    /**
     * Image name stored on a pending photo row; AUDIO_DEFAULT_IMAGE plays the same role for audio
     * rows.
     */
    public static String PHOTO_DEFAULT_IMAGE = "pending_image";

    // Attachment ST
    public static String ATTACHMENT_ST = "ATT*ST";

    // CUBA RESPONSE
    public static String API_PARAM_CUBA_DATA = "datos";

    // CONFIGURATION DATA IN TB_CONFIG
    // CUBA PHONE DATA: PhoneDataNumber, PhoneDataVerifyCode
    public static String CONFIG_PHONEDATA_NUMBER = "PhoneDataNumber";
    /**
     * LoginActivity writes the full phone under CONFIG_PHONEDATA_NUMBER and the code under this
     * key, using an empty string when the phone is not verified.
     */
    public static String CONFIG_PHONEDATA_VERIFYCODE = "PhoneDataVerifyCode";

    // CUBA STATUS
    public static String CONFIG_PHONEDATA_VERIFYST = "PD*ST";
    public static String CONFIG_CONTACT_PHONECODE_VERIFYST = "PN*ST";

    // NAUTA USER
    public static String CONFIG_NAUTA_NO = "NautaNo";
    public static String CONFIG_NAUTA_USER = "NautaUser";
    public static String CONFIG_NAUTA_PASSWORD = "NautaPassword";
    public static String CONFIG_NAUTA_SERVER = "NautaServer";
    public static String CONFIG_NAUTA_PORT = "NautaPort";

    // NETWORK: WifiOnly
    public static String CONFIG_NETWORK_USEWIFI = "NetworkUseWifi";

    // DATE: Date
    public static String CONFIG_DATE = "Date";

    // Photo
    public static int CONFIG_PHOTO_MAX = 600;

    // SMTP
    public static String DEFAULT_SMTPSERVER = "smtp.nauta.cu";
    /**
     * Ports are kept as strings; 25 is the standard SMTP port.
     */
    public static String DEFAULT_SMTPPORT = "25";

    // IMAP
    public static String DEFAULT_IMAPSERVER = "imap.nauta.cu";
    /**
     * 143 is the standard IMAP port.
     */
    public static String DEFAULT_IMAPPORT = "143";

    // VERIFY MAIL, SUBJECT, MESSAGE
    public static String VERIFY_TO = "App";
    public static String VERIFY_SUBJECT = "Verificar";
    public static String VERIFY_MESSAGE = "Verify";

    // PAGINACION
    public static int messagesPerPage = 30;
}
