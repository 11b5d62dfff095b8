/*
 * Keeps the login session and a few user settings in the "AppLogin" SharedPreferences file: user
 * id, email, password, balance, a date string and an in-Cuba flag. Every setter uses the one
 * Editor created in the constructor and writes with commit, so each change is stored before the
 * method returns. Logout and setIsInCuba clear the same credential fields, and neither touches the
 * balance or the date.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnelin.cubamessengerapp.app.AppConfig;

public class SessionManager {

    private static String TAG = AppConfig.APP_TAG + SessionManager.class.getSimpleName();

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "AppLogin";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_USERID = "UserID";
    private static final String KEY_USEREMAIL = "UserEmail";
    private static final String KEY_USERPASSWORD = "UserPassword";
    private static final String KEY_BALANCE = "Balance";
    private static final String KEY_DATE = "Date";
    private static final String KEY_IS_INCUBA = "isInCuba";

    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();
    }

    public void setLogin(int userId,String email,String userPassword,float userBalance){
        editor.putBoolean(KEY_IS_LOGGEDIN,true);
        editor.putInt(KEY_USERID,userId);
        editor.putString(KEY_USEREMAIL,email);
        editor.putString(KEY_USERPASSWORD,userPassword);
        editor.putFloat(KEY_BALANCE,userBalance);
        editor.commit();
        if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "User login: " + userId + "!"); }
    }

    /**
     * Id 0 and empty strings mark the logged-out state. The balance is left as stored.
     */
    public void Logout(){
        editor.putBoolean(KEY_IS_LOGGEDIN,false);
        editor.putInt(KEY_USERID,0);
        editor.putString(KEY_USEREMAIL,"");
        editor.putString(KEY_USERPASSWORD,"");
        editor.commit();
        if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "User logout!" ); }
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN,false);
    }

    public int getUserID(){
        // app.media.SessionManager stores the same "UserID" as a long
        try {
            return pref.getInt(KEY_USERID,0);
        } catch (ClassCastException e) {
            return (int) pref.getLong(KEY_USERID,0);
        }
    }
    public String getUserEmail(){
        return pref.getString(KEY_USEREMAIL,"");
    }
    public String getUserPassword()
    {
        return pref.getString(KEY_USERPASSWORD,"");
    }


    public void setDate(String date){
        editor.putString(KEY_DATE,date);
        editor.commit();
    }


    public String getDate(){
        return pref.getString(KEY_DATE, "");
    }

    /**
     * Returns false without writing when the new value exactly equals the stored balance. For
     * example, with 12.5 stored, a value of 12.5 gives false, while 13.0 is written and gives
     * true. A missing key counts as 0.
     */
    public boolean setBalance(float value){
        float saldoAct = pref.getFloat(KEY_BALANCE,0);
        if (value == saldoAct){
            return false;
        }else {
            editor.putFloat(KEY_BALANCE, value);
            editor.commit();
            return true;
        }
    }
    public float getBalance(){
        return pref.getFloat(KEY_BALANCE,0);
    }

    /**
     * Logs the user out as well, wiping the same credential fields as Logout before setting the
     * flag.
     */
    public boolean setIsInCuba(){
        editor.putBoolean(KEY_IS_LOGGEDIN,false);
        editor.putInt(KEY_USERID,0);
        editor.putString(KEY_USEREMAIL,"");
        editor.putString(KEY_USERPASSWORD,"");
        editor.putBoolean(KEY_IS_INCUBA,true);
        editor.commit();
        return true;
    }

    /**
     * Only clears the flag. The login data stays as it is.
     */
    public boolean setIsOutCuba(){
        editor.putBoolean(KEY_IS_INCUBA, false);
        editor.commit();
        return true;
    }

    public boolean isInCuba(){
        return pref.getBoolean(KEY_IS_INCUBA,false);
    }

}
