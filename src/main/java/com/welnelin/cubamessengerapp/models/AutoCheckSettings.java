package com.welnelin.cubamessengerapp.models;

import app.contacts.ConfigDao;
import config.AppConfig;

/**
 * The automatic check settings as the auto-check screen stores them: on/off for mobile data and
 * Wi-Fi, and the intervals in minutes (AppConstants.AUTO_CHECK_*_INTERVALS values).
 */
public class AutoCheckSettings {

    public boolean active = false;
    public boolean wifiActive = false;
    public Integer interval = 0;
    public Integer wifiInterval = 0;
    public Integer nightInterval = 0;

    public void load(ConfigDao preferences) {
        active = preferences.getBoolean(AppConfig.PREF_AUTO_CONFIG_ACTIVE);
        wifiActive = preferences.getBoolean(AppConfig.PREF_AUTO_CONFIG_ACTIVE_WIFI);
        interval = preferences.getInt(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE, 0);
        wifiInterval = preferences.getInt(AppConfig.PREF_AUTO_CONFIG_APP_CLOSE_WIFI, 0);
        nightInterval = preferences.getInt(AppConfig.PREF_AUTO_CONFIG_NIGHT, 0);
    }
}
