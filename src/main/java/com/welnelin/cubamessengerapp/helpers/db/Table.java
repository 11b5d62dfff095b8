package com.welnelin.cubamessengerapp.helpers.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;

/**
 * Base class for SQLite tables
 */
public class Table {

    /**
     * SQLiteDB Instance
     */
    private SQLiteDB mSQLiteDB;

    /**
     * SQLiteDatabase Instance
     */
    protected SQLiteDatabase mDatabase;

    /**
     * Instance of actual context
     */
    protected Context mContext;

    private final static String TAG = SQLiteDB.class.getSimpleName();

    /**
     * Default constructor
     * @param context the actual context
     * @param userID the user id
     */
    public Table(Context context,int userID){
        // All tables for one user share this helper; constructing a Table for another user id
        // closes it for every existing Table.
        mSQLiteDB = SQLiteDB.getInstance(context,userID);
        mContext = context;

        // A failed open is only logged; the object is still built and mDatabase stays unset.
        try {
            open();
        } catch (SQLException e) {
            if (AppConfig.APP_DEBUG) {
                LogHelper.Log(TAG,"SQLException on openning database "+e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Method for open database
     * @throws SQLException
     */
    public void open() throws SQLException {
        mDatabase = mSQLiteDB.getWritableDatabase();
    }

    /**
     * Method for Close database
     */
    public void close() {mSQLiteDB.close();}
}
