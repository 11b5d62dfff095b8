package com.welnelin.cubamessengerapp.storage;

import android.content.Context;

import app.contacts.ConfigDao;
import app.contacts.DatabaseHelper;
import config.AppConfig;

/**
 * The per-user settings table (app.contacts.ConfigDao) with the deletes the legacy logout uses.
 */
public class PreferenceStore extends ConfigDao {

    private final Context context;
    private final long userId;

    public PreferenceStore(Context context, long userId) {
        super(context, userId);
        this.context = context;
        this.userId = userId;
    }

    /**
     * Deletes every stored setting of the user.
     */
    public void clearAll() {
        DatabaseHelper.getDatabase(context, userId).delete("config", null, null);
    }

    /**
     * Deletes the account's own settings (phone, its verification code, Nauta credentials) and
     * keeps the others.
     */
    public void clearAccount() {
        DatabaseHelper.getDatabase(context, userId).delete("config", "ConfigKey IN (?, ?, ?, ?)",
                new String[] {AppConfig.PREF_PHONE_DATA_NUMBER, AppConfig.PREF_PHONE_VERIFY_CODE,
                        AppConfig.PREF_NAUTA_USER, com.welnelin.cubamessengerapp.app.AppConfig.CONFIG_NAUTA_PASSWORD});
    }
}
