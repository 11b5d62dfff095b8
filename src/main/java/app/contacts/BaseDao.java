/*
 * Base for the table access classes: each one takes the shared per-user database from
 * DatabaseHelper when built, and closing it closes that shared helper for all of them.
 */
package app.contacts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {

  private static final String tag = DatabaseHelper.class.getSimpleName();
  
  SQLiteDatabase db;

  BaseDao(Context context, long userId) {
    this.db = DatabaseHelper.getDatabase(context, userId);
  }

  protected String toDbBool(boolean value) {
    return (value ? "1" : "0");
  }

  public void closeDatabase() {
    DatabaseHelper.closeInstance();
  }
}
