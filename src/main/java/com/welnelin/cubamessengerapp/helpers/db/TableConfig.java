package com.welnelin.cubamessengerapp.helpers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Config SQLite table class
 */
public class TableConfig extends Table {

    private static final String TAG = AppConfig.APP_TAG + TableConfig.class.getSimpleName();

    public TableConfig(Context context,int userId) {
        super(context,userId);
    }

    /**
     * Method for set value of config key
     * @param key config key
     * @param value config value
     */
    public void setKeyValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_CONFIG_KEY, key);
        values.put(SQLiteDB.COLUMN_CONFIG_VALUE, value);

        // ConfigKey is UNIQUE, so CONFLICT_REPLACE makes this an upsert: an existing row for the
        // key is replaced.
        mDatabase.insertWithOnConflict(SQLiteDB.TABLE_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Set value for key " + key);
        }
    }

    /**
     * Method for get value of config key
     * @param key config key
     * @return config value
     */
    public String getKeyValue(String key) {
        // Stays null when the key is absent.
        String value = null;

        String selectQuery = "SELECT " + SQLiteDB.COLUMN_CONFIG_VALUE +" FROM "+ SQLiteDB.TABLE_CONFIG + " WHERE " + SQLiteDB.COLUMN_CONFIG_KEY + " = ?";

        // String.valueOf turns a null key into the text "null", which is then looked up literally.
        Cursor c = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(key)});

        // The UNIQUE key limits the count to 0 or 1.
        if(c.getCount() == 1){
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONFIG_VALUE));
            c.close();
        }else{ //Theres more than one or none
            c.close();
        }
        return value;
    }

    /**
     * Method for get a group of values based into keys list
     * @param keys an array with all required keys
     * @return array with config data
     */
    public Map<String,String> getKeysValues(String ... keys){
        // Keys with no stored row are simply absent from the result.
        Map<String,String> mMap = new HashMap<>();

        // One placeholder per key, values bound separately
        String[] keysArgs = new String[keys.length];
        // One placeholder per key, e.g. three keys give "?, ?, ?". At least one key is required,
        // since keys[0] is read unconditionally.
        String inSQL = "?";
        keysArgs[0] = String.valueOf(keys[0]);
        for (int i = 1; i < keys.length; i++){
            inSQL += ", ?";
            keysArgs[i] = String.valueOf(keys[i]);
        }

        //Build full SQL
        inSQL = "SELECT * FROM "+SQLiteDB.TABLE_CONFIG+" WHERE " + SQLiteDB.COLUMN_CONFIG_KEY + " IN ( " + inSQL + " )";

        // Select config data
        Cursor c = mDatabase.rawQuery(inSQL, keysArgs);

        if (c.moveToFirst()) {
            do {
                mMap.put(c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONFIG_KEY)),
                        c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONFIG_VALUE)));
            } while (c.moveToNext());
        }

        c.close();

        return mMap;
    }

}
