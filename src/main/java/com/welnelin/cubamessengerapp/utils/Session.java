package com.welnelin.cubamessengerapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import app.media.SessionManager;

/**
 * The session of the legacy screens: app.media.SessionManager ("AppLogin" preferences) plus the
 * few values only the legacy screens keep there (region choice, daily version check, mail quota).
 */
public class Session extends SessionManager {

    private final SharedPreferences preferences;

    public Session(Context context) {
        super(context);
        preferences = context.getSharedPreferences("AppLogin", Context.MODE_PRIVATE);
    }

    /**
     * 0 while no choice was made, 1 in Cuba (registration by Nauta mail), 2 outside Cuba.
     */
    public int getRegion() {
        return preferences.getInt("Region", 0);
    }

    public void setRegion(int region) {
        preferences.edit().putInt("Region", region).commit();
    }

    /**
     * Users in Cuba are signed in by their stored phone number, with no server login.
     */
    public boolean canAutoLogin() {
        return getRegion() == 1;
    }

    public void login() {
        preferences.edit().putBoolean("isLoggedIn", true).commit();
    }

    /**
     * The day (DateFormatter.formatDate) of the last version check, "" before the first one.
     */
    public String getLastVersionCheck() {
        return preferences.getString("LastVersionCheck", "");
    }

    public void setLastVersionCheck(String day) {
        preferences.edit().putString("LastVersionCheck", day).commit();
    }

    public long getMailQuota() {
        return preferences.getLong("MailQuota", 0L);
    }

    public void setMailQuota(long quotaPercent) {
        preferences.edit().putLong("MailQuota", quotaPercent).commit();
    }

    /**
     * Keeps the password the way SessionManager.getPassword reads it back.
     */
    public void setPassword(String password) {
        preferences.edit().putString("UserPassword", StringEncoder.encode(password)).commit();
    }

    /**
     * Signs in an account the legacy API has just registered. The password is kept as the auth
     * token (CardProfile.authToken), the "clave" the legacy requests send, and as the password.
     */
    public void saveSession(long userId, String email, String password, float balance, int accountType) {
        preferences.edit().putBoolean("isLoggedIn", true).putLong("UserID", userId)
                .putString("UserEmail", email).putString("AuthToken", password)
                .putFloat("Balance", balance).putInt("AccountType", accountType).commit();
        setPassword(password);
    }

    /**
     * The time of a request, in epoch seconds.
     */

    public String getRequestTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
