/*
 * Keeps one process-wide SQLite helper and open database for the current user, and each user id
 * gets its own database file named cmapp_db_u plus the id. getDatabase is the entry point the DAOs
 * use: it goes through getInstance whenever no database is held or the user id changes, so
 * switching users closes the previous helper. onCreate builds the full schema, while onUpgrade
 * brings older files to the same layout.
 */
package app.contacts;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.AppLogger;

public class DatabaseHelper extends SQLiteOpenHelper {

  private static final String tag = "CMAPP_" + DatabaseHelper.class.getSimpleName();
  private static DatabaseHelper instance;
  private static SQLiteDatabase database;
  /**
   * User id that the current instance and database belong to; it is 0 until the first getInstance
   * call.
   */
  private static long userId = 0;

  private DatabaseHelper(Context context, long userId) {
    // Version 41 has to be raised together with any new onUpgrade step; SQLiteOpenHelper runs
    // onCreate or onUpgrade when the database is first opened, not in this constructor.
    super(context, "cmapp_db_u" + userId, null, 41);
    AppLogger.log(tag, "SQLiteDB for cmapp_db_u" + userId);
  }

  /**
   * Closes the shared helper, and with it the database, for every DAO at once; the next
   * getDatabase call reopens it. instance must be non-null here, or this throws
   * NullPointerException.
   */
  public static synchronized void closeInstance() {
    instance.close();
    instance = null;
    database = null;
  }

  public static synchronized DatabaseHelper getInstance(Context context, long userId) {
    if (instance == null) {
      instance = new DatabaseHelper(context, userId);
    } else if (DatabaseHelper.userId != userId) {
      instance.close();
      database = null;
      instance = new DatabaseHelper(context, userId);
    }
    DatabaseHelper.userId = userId;
    return instance;
  }

  public static synchronized SQLiteDatabase getDatabase(Context context, long userId) {
    // Example: the database is held for user 5 and a call comes for user 7, so getInstance swaps
    // the helper to cmapp_db_u7 and the new writable database replaces the cached one.
    if ((database == null) || (DatabaseHelper.userId != userId)) {
      DatabaseHelper.getInstance(context, userId);
      try {
        database = instance.getWritableDatabase();
      } catch (SQLException ex) {
        AppLogger.log(tag, "SQLException on openning database " + ex.getMessage());
      }
    }
    return database;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // ConfigKey UNIQUE is what lets ConfigDao.putString replace an existing value instead of
    // adding a second row for the same key.
    db.execSQL("CREATE TABLE config(ConfigKey TEXT UNIQUE,ConfigValue TEXT)");
    db.execSQL("CREATE TABLE contact(ContactID INTEGER PRIMARY KEY,ContactName TEXT,ContactPhone "
            + "TEXT,ContactLandline TEXT,ContactURLPhoto TEXT,ContactProfilePhoto INTEGER DEFAULT 0,"
            + "ContactPhoneCode TEXT,ContactMail TEXT,ContactServerID INTEGER DEFAULT 0,"
            + "ContactColor TEXT,ContactLoadMore INTEGER DEFAULT 1,"
            + "ContactBlocked INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE message(MessageID INTEGER PRIMARY KEY,MessageRead INTEGER DEFAULT "
            + "0,MessageSent INTEGER DEFAULT 0,MessageError INTEGER DEFAULT 0,MessageAudio "
            + "TEXT,MessagePhoto TEXT,MessageVideo TEXT,MessageFile TEXT,MessageDate "
            + "TEXT,MessageServerID INTEGER DEFAULT 0,MessageServerCode TEXT,MessageServerCodeUsed "
            + "INTEGER DEFAULT 0,MessageText TEXT,MessageURLFile TEXT,MessageContactID "
            + "INTEGER DEFAULT 0,MessageContactNumber TEXT,MessageContactNumberCode "
            + "TEXT,MessageReceived INTEGER DEFAULT 0,MessageLocal INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE apiqueue(APIQueueID INTEGER PRIMARY KEY,APIQueueDate TEXT,"
            + "APIQueueData TEXT)");
    // Flags are stored as INTEGER 0 or 1 and dates as TEXT, matching what CallDao writes.
    db.execSQL("CREATE TABLE calls(CallID INTEGER PRIMARY KEY,CallIDSinch TEXT,CallServerID "
            + "INTEGER,CallDate TEXT,CallContactID INTEGER,CallContactPhone TEXT,CallReceived "
            + "INTEGER DEFAULT 0,CallSuccessful INTEGER DEFAULT 0,CallDuration INTEGER DEFAULT 0)");
    db.execSQL("CREATE TABLE recharges(RechargeID INTEGER PRIMARY KEY,RechargeServerID "
            + "INTEGER,RechargeDate TEXT,RechargeContactID INTEGER DEFAULT 0,"
            + "RechargeContactPhone TEXT,RechargeContactNauta TEXT,RechargeAmount "
            + "TEXT,RechargeType INTEGER DEFAULT 0)");
    AppLogger.log(tag, "Database tables created");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The guards are cumulative, not else-if: a database at version 31 runs every block below in
    // order, while one at version 39 runs only the 40 and 41 blocks.
    if (oldVersion < 32) {
      db.execSQL("ALTER TABLE message ADD COLUMN MessageURLFile TEXT;");
      db.execSQL("ALTER TABLE contact ADD COLUMN ContactLoadMore INTEGER DEFAULT 1;");
    }
    if (oldVersion < 33) {
      db.execSQL("ALTER TABLE message ADD COLUMN MessageLocal INTEGER DEFAULT 0;");
    }
    if (oldVersion < 34) {
      db.execSQL("ALTER TABLE message ADD COLUMN MessageVideo TEXT;");
    }
    if (oldVersion < 35) {
      db.execSQL("ALTER TABLE message ADD COLUMN MessageFile TEXT;");
    }
    if (oldVersion < 36) {
      db.execSQL("ALTER TABLE message ADD COLUMN MessageServerCode TEXT;");
    }
    if (oldVersion < 37) {
      // Alter table to mark server code already used
      db.execSQL("ALTER TABLE message ADD COLUMN MessageServerCodeUsed INTEGER DEFAULT 0;");
    }
    if (oldVersion < 38) {
      db.execSQL("ALTER TABLE contact ADD COLUMN ContactMail TEXT;");
    }
    if (oldVersion < 39) {
      // Alter table to store contact photo url and landline number
      db.execSQL("ALTER TABLE contact ADD COLUMN ContactURLPhoto TEXT;");
      db.execSQL("ALTER TABLE contact ADD COLUMN ContactLandline TEXT;");
    }
    // These calls and recharges definitions have to stay identical to those in onCreate, because
    // databases reached by either path are used the same way.
    if (oldVersion < 40) {
      // Create the calls and recharges tables
      db.execSQL("CREATE TABLE calls(CallID INTEGER PRIMARY KEY,CallIDSinch TEXT,CallServerID "
              + "INTEGER,CallDate TEXT,CallContactID INTEGER,CallContactPhone TEXT,CallReceived "
              + "INTEGER DEFAULT 0,CallSuccessful INTEGER DEFAULT 0,CallDuration INTEGER "
              + "DEFAULT 0)");
      db.execSQL("CREATE TABLE recharges(RechargeID INTEGER PRIMARY KEY,RechargeServerID "
              + "INTEGER,RechargeDate TEXT,RechargeContactID INTEGER DEFAULT 0,"
              + "RechargeContactPhone TEXT,RechargeContactNauta TEXT,RechargeAmount "
              + "TEXT,RechargeType INTEGER DEFAULT 0)");
    }
    if (oldVersion < 41) {
      // Alter table to mark contact has a profile photo
      db.execSQL("ALTER TABLE contact ADD COLUMN ContactProfilePhoto INTEGER DEFAULT 0;");
    }
  }

}
