/*
 * Key-value settings store on the config table of the shared per-user database. All reads go
 * through getString, which yields an empty string for a missing key or a null value, and the typed
 * getters convert that string. Writes go through putString, which replaces any existing row for
 * the key because ConfigKey is UNIQUE.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.AppLogger;
import app.media.CommonUtils;

public class ConfigDao extends BaseDao {

  private static final String tag = "CMAPP_" + ConfigDao.class.getSimpleName();

  public ConfigDao(Context context, long userId) {
    super(context, userId);
  }

  public boolean getBoolean(String key) {
    return CommonUtils.toBoolean(getString(key));
  }

  public int getInt(String key, int defaultValue) {
    return CommonUtils.parseIntOrDefault(getString(key), defaultValue);
  }

  public String getString(String key) {
    String query = "SELECT ConfigValue FROM config WHERE ConfigKey = ?";
    Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(key) });
    if (cursor.getCount() < 1) {
      cursor.close();
      return "";
    }
    cursor.moveToFirst();
    String value = cursor.getString(cursor.getColumnIndex("ConfigValue"));
    cursor.close();
    if (value == null) {
      return "";
    }
    return value;
  }

  public void putLong(String key, long value) {
    putString(key, String.valueOf(value));
  }

  public void putString(String key, String value) {
    ContentValues values = new ContentValues();
    values.put("ConfigKey", key);
    values.put("ConfigValue", value);
    try {
      db.insertWithOnConflict("config", null, values,
              SQLiteDatabase.CONFLICT_REPLACE);
    } catch (IllegalStateException ex) {
      AppLogger.logException(tag, ex);
      try {
        Thread.sleep(500);
      } catch (Exception ex2) {
        AppLogger.logException(tag, ex2);
      }
      db.insertWithOnConflict("config", null, values,
              SQLiteDatabase.CONFLICT_REPLACE);
    }
  }

}
