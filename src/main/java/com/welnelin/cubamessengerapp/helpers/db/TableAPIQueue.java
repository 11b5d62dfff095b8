/*
 * Queues pending API calls as rows in the per-user apiqueue table and hands them back oldest
 * first, at most three at a time. add encodes a map as "key=value&key=value" text stamped with the
 * current time, getPending decodes rows back into maps tagged with their row id, and remove
 * deletes a row by that id. Keys and values must not contain '&', which separates the pairs.
 */
package com.welnelin.cubamessengerapp.helpers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APIQueue SQLite table class
 */
public class TableAPIQueue extends Table {

    private static final String TAG = AppConfig.APP_TAG + TableAPIQueue.class.getSimpleName();

    public TableAPIQueue (Context context,int userID) {
        super(context,userID);
    }

    /**
     * Method for add a new api pending into SQLite
     *
     * @param data API call data
     */
    public void add(HashMap<String, String> data) {
        String dataQuery = "";

        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if(value== null) value = "";
            // Null values become empty, so {a=1, b=null} builds "a=1&b=&" in HashMap iteration
            // order.
            dataQuery += key  + "=" + value + "&";
        }
        // Drops the trailing '&'; an empty map stores an empty string.
        if(!dataQuery.isEmpty()){
            dataQuery = dataQuery.substring(0,dataQuery.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_APIQUEUE_DATE, Long.toString(System.currentTimeMillis()));
        values.put(SQLiteDB.COLUMN_APIQUEUE_DATA, dataQuery);

        mDatabase.insert(SQLiteDB.TABLE_APIQUEUE, null, values);
        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Inserting pending APIQueue");
        }
    }

    /**
     * Get first 3 pending API calls
     *
     * @return array with data of pending API call
     */
    public List<HashMap<String, String>> getPending() {
        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "GetPending APIQueue");
        }
        List<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();

        // LIMIT 0,3 means offset 0 and at most three rows, ordered by the stored millisecond text.
        String selectQuery = "SELECT * FROM "+SQLiteDB.TABLE_APIQUEUE+" ORDER BY "+SQLiteDB.COLUMN_APIQUEUE_DATE+" ASC LIMIT 0,3";

        Cursor c = mDatabase.rawQuery(selectQuery,null);
        try {

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mMap = new HashMap<>();

                // The row id is added under API_PARAM_PENDINGID so the caller can pass it to
                // remove once the call is handled.
                mMap.put(AppConfig.API_PARAM_PENDINGID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_APIQUEUE_ID)));

                String dataStored = c.getString(c.getColumnIndex(SQLiteDB.COLUMN_APIQUEUE_DATA));

                String[] dataStoredArray = dataStored.split("&");

                for (String fieldValue : dataStoredArray) {
                    // Splits at the first '=', so a value may itself contain '='. Empty data gives
                    // one empty piece with no '=', which is skipped.
                    int equalPos = fieldValue.indexOf("=");
                    if (equalPos < 0) continue;
                    mMap.put(fieldValue.substring(0, equalPos), fieldValue.substring(equalPos + 1));
                }

                mapList.add(mMap);
            } while (c.moveToNext());
        }

        } finally {
            // The finally block closes the cursor even if reading a row throws.
            c.close();
        }

        return mapList;
    }

    /**
     * Remove pending API calls
     *
     * @param pendingId Pending ID that will be removed
     */
    public void remove(int pendingId) {
        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Remove pending APIQueue");
        }

        String[] whereArgs = new String[]{Integer.toString(pendingId)};

        // An id with no matching row deletes nothing.
        mDatabase.delete(SQLiteDB.TABLE_APIQUEUE, SQLiteDB.COLUMN_APIQUEUE_ID + " = ?", whereArgs);
    }
}
