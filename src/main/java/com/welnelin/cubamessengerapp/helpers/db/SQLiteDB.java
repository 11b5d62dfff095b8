package com.welnelin.cubamessengerapp.helpers.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;

import java.io.File;

/**
 * SQLite Database class
 */
public class SQLiteDB extends SQLiteOpenHelper {

    private static final String TAG = AppConfig.APP_TAG + SQLiteDB.class.getSimpleName();

    /**
     * One helper is shared by the whole process; it is replaced, not duplicated, when a different
     * user id is requested.
     */
    private static SQLiteDB mInstance = null;

    /**
     * User id the current mInstance was built for; 0 before the first call.
     */
    private static int actualUserId = 0;

    /**
     * Method for get SQLite DB instance
     * @param context the actual context
     * @param userID the user id
     * @return the SQLiteDB instance
     */
    public static SQLiteDB getInstance(Context context, int userID) {
        // The context and user id of the first call fix the database file until a different user
        // id arrives.
        if(mInstance == null){
            mInstance = new SQLiteDB(context,userID);
        }else{
            //Check if user has no changed
            if(actualUserId != userID) {
                // Each user has a separate file, so the previous user's helper is closed before
                // switching. Table objects created earlier keep the database handle this close
                // invalidates and must be rebuilt after a switch.
                mInstance.close();
                mInstance = new SQLiteDB(context, userID);
            }
        }
        // Recorded after every call so the next call can detect a user change.
        actualUserId = userID;
        return mInstance;
    }

    /**
     * SQLite database name
     */
    private static final String DATABASE_NAME = "cmapp_db";

    /**
     * SQLite database version
     */
    private static final int DATABASE_VERSION = 31;

    /**
     * SQLite Database constructor method
     * @param context the actual context
     * @param userID the user id
     */
    private SQLiteDB(Context context,int userID) {
        // File name is per user, e.g. user 42 opens "cmapp_db_u42". The file is only read here for
        // its version; it is opened on the first getWritableDatabase call, which also runs onCreate
        // or onUpgrade.
        super(context, DATABASE_NAME+"_u"+userID, null, openVersion(context, DATABASE_NAME+"_u"+userID));
    }

    /**
     * app.contacts.DatabaseHelper opens the same file and upgrades it from this version to its own
     * (41), keeping every table and column used here. A file already at a newer version is opened
     * at that version, since opening it at DATABASE_VERSION would fail as a downgrade.
     * @param context the actual context
     * @param name the database file name
     * @return the version to open the file with
     */
    private static int openVersion(Context context, String name) {
        File file = context.getDatabasePath(name);
        if (!file.exists()) {
            return DATABASE_VERSION;
        }
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            int version = db.getVersion();
            db.close();
            return Math.max(version, DATABASE_VERSION);
        } catch (SQLException e) {
            if (AppConfig.APP_DEBUG) {
                LogHelper.Log(TAG, "SQLException on reading database version " + e.getMessage());
            }
            return DATABASE_VERSION;
        }
    }

    /**
     * Config SQLite table name
     */
    public static final String TABLE_CONFIG = "config";

    /**
     * Config key column name
     */
    public static final String COLUMN_CONFIG_KEY = "ConfigKey";

    /**
     * Config value column name
     */
    public static final String COLUMN_CONFIG_VALUE = "ConfigValue";

    /**
     * Config SQLite table creation sentence
     */
    private static final String TABLE_CONFIG_CREATE =
            "CREATE TABLE " + TABLE_CONFIG + "("
                + COLUMN_CONFIG_KEY + " TEXT UNIQUE,"
                + COLUMN_CONFIG_VALUE + " TEXT"
            + ")";

    /**
     * Contacts SQLite table name
     */
    public static final String TABLE_CONTACT = "contact";

    /**
     * Contact ID column name
     */
    public static final String COLUMN_CONTACT_ID = "ContactID";

    /**
     * Contact Name column name
     */
    public static final String COLUMN_CONTACT_NAME = "ContactName";

    /**
     * Contact Phone column name
     */
    public static final String COLUMN_CONTACT_PHONE = "ContactPhone";

    /**
     * Contact Phone Code column name
     */
    public static final String COLUMN_CONTACT_PHONECODE = "ContactPhoneCode";

    /**
     * Contact Color column name
     */
    public static final String COLUMN_CONTACT_COLOR = "ContactColor";

    /**
     * Contact Server ID column name
     */
    public static final String COLUMN_CONTACT_SERVERID = "ContactServerID";

    /**
     * Contact Blocked status column name
     */
    public static final String COLUMN_CONTACT_BLOCKED = "ContactBlocked";

    /**
     * Contacts SQLite table creation sentence
     */
    private static final String TABLE_CONTACTS_CREATE =
            "CREATE TABLE " + TABLE_CONTACT + "("
                + COLUMN_CONTACT_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_CONTACT_NAME + " TEXT,"
                + COLUMN_CONTACT_PHONE + " TEXT,"
                + COLUMN_CONTACT_PHONECODE + " TEXT,"
                + COLUMN_CONTACT_SERVERID + " INTEGER DEFAULT 0,"
                + COLUMN_CONTACT_COLOR + " TEXT,"
                + COLUMN_CONTACT_BLOCKED + " INTEGER DEFAULT 0"
             + ")";

    /**
     * Messages SQLite table name
     */
    public static final String TABLE_MESSAGE = "message";

    /**
     * Message ID column name
     */
    public static final String COLUMN_MESSAGE_ID = "MessageID";

    /**
     * Message Read column name
     */
    public static final String COLUMN_MESSAGE_READ = "MessageRead";

    /**
     * Message Sent column name
     */
    public static final String COLUMN_MESSAGE_SENT = "MessageSent";

    /**
     * Message received column name
     */
    public static final String COLUMN_MESSAGE_RECEIVED = "MessageReceived";

    /**
     * Message error column name
     */
    public static final String COLUMN_MESSAGE_ERROR = "MessageError";

    /**
     * Message audio file column name
     */
    public static final String COLUMN_MESSAGE_AUDIO = "MessageAudio";

    /**
     * Message photo file column name
     */
    public static final String COLUMN_MESSAGE_PHOTO = "MessagePhoto";

    /**
     * Message date column name
     */
    public static final String COLUMN_MESSAGE_DATE = "MessageDate";

    /**
     * Message text column name
     */
    public static final String COLUMN_MESSAGE_TEXT = "MessageText";

    /**
     * Message Server ID column name
     */
    public static final String COLUMN_MESSAGE_SERVERID = "MessageServerID";

    /**
     * Message Contact ID column name
     */
    public static final String COLUMN_MESSAGE_CONTACTID = "MessageContactID";

    /**
     * Message Contact Phone Number column name
     */
    public static final String COLUMN_MESSAGE_CONTACTNUMBER = "MessageContactNumber";

    /**
     * Message Contact Phone Number code column name
     */
    public static final String COLUMN_MESSAGE_CONTACTNUMBERCODE = "MessageContactNumberCode";

    /**
     * Messages SQLite table creation sentence
     */
    private static final String TABLE_MESSAGE_CREATE =
            "CREATE TABLE " + TABLE_MESSAGE + "("
                + COLUMN_MESSAGE_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_MESSAGE_READ + " INTEGER DEFAULT 0,"
                + COLUMN_MESSAGE_SENT + " INTEGER DEFAULT 0,"
                + COLUMN_MESSAGE_ERROR + " INTEGER DEFAULT 0,"
                + COLUMN_MESSAGE_AUDIO + " TEXT,"
                + COLUMN_MESSAGE_PHOTO + " TEXT,"
                + COLUMN_MESSAGE_DATE + " TEXT,"
                + COLUMN_MESSAGE_SERVERID + " INTEGER DEFAULT 0,"
                + COLUMN_MESSAGE_TEXT + " TEXT,"
                + COLUMN_MESSAGE_CONTACTID + " INTEGER DEFAULT 0,"
                + COLUMN_MESSAGE_CONTACTNUMBER + " TEXT,"
                + COLUMN_MESSAGE_CONTACTNUMBERCODE + " TEXT,"
                + COLUMN_MESSAGE_RECEIVED + " INTEGER DEFAULT 0"
            + ")";

    /**
     * APIQueue SQLite table name
     */
    public static final String TABLE_APIQUEUE= "apiqueue";

    /**
     * APIQueue ID column name
     */
    public static final String COLUMN_APIQUEUE_ID = "APIQueueID";

    /**
     * APIQueue Date column name
     */
    public static final String COLUMN_APIQUEUE_DATE = "APIQueueDate";

    /**
     * APIQueue Data column name
     */
    public static final String COLUMN_APIQUEUE_DATA = "APIQueueData";

    /**
     * APIQueue SQLite table creation sentence
     */
    private static final String TABLE_APIQUEUE_CREATE =
            "CREATE TABLE " + TABLE_APIQUEUE + "("
                    + COLUMN_APIQUEUE_ID + " INTEGER PRIMARY KEY,"
                    + COLUMN_APIQUEUE_DATE + " TEXT,"
                    + COLUMN_APIQUEUE_DATA + " TEXT"
                    + ")";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the user's file has no schema yet. The tables have no foreign keys, so
        // creation order does not matter. The UNIQUE on ConfigKey is what lets
        // TableConfig.setKeyValue replace an existing key.
        db.execSQL(TABLE_CONFIG_CREATE);
        db.execSQL(TABLE_CONTACTS_CREATE);
        db.execSQL(TABLE_MESSAGE_CREATE);
        db.execSQL(TABLE_APIQUEUE_CREATE);

        if(AppConfig.APP_DEBUG){
            LogHelper.Log(TAG,"Database tables created");
        }
    }

    /**
     * Any version change, from any older version, wipes all data for this user: config, contacts,
     * messages and queued API calls are dropped, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_CONFIG);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_CONTACT);
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_MESSAGE);
        // Every table created in onCreate must also be dropped here, otherwise its CREATE TABLE
        // fails on upgrade because the table still exists.
        db.execSQL("DROP TABLE IF EXISTS "+ TABLE_APIQUEUE);

        // Create tables again
        onCreate(db);
    }
}
