package com.welnelin.cubamessengerapp.models;

import com.welnelin.cubamessengerapp.app.AppConfig;

import app.contacts.ConfigDao;
import app.media.CommonUtils;

/**
 * A mail account the app reads its messages from: the Nauta account (user and password kept by
 * the Nauta settings screen, servers from AppConfig) or the account for reading mail over Wi-Fi.
 */
public class MailSettings {

    private static final String WIFI_PREFIX = "MailInWifi";

    public String user = "";
    public String password = "";
    public String smtpServer = "";
    public int smtpPort = 0;
    /** Position in the security spinner of the Wi-Fi mail screen. */
    public int smtpSecurity = 0;
    public String imapServer = "";
    public int imapPort = 0;

    /** Loads the Wi-Fi mail account. */
    public void load(ConfigDao preferences) {
        user = preferences.getString(WIFI_PREFIX + "User");
        password = preferences.getString(WIFI_PREFIX + "Password");
        smtpServer = preferences.getString(WIFI_PREFIX + "SMTPServer");
        smtpPort = preferences.getInt(WIFI_PREFIX + "SMTPPort", 0);
        smtpSecurity = preferences.getInt(WIFI_PREFIX + "SMTPSecurity", 0);
        imapServer = preferences.getString(WIFI_PREFIX + "IMAPServer");
        imapPort = preferences.getInt(WIFI_PREFIX + "IMAPPort", 0);
    }

    /** Saves the Wi-Fi mail account. */
    public void save(ConfigDao preferences) {
        preferences.putString(WIFI_PREFIX + "User", user);
        preferences.putString(WIFI_PREFIX + "Password", password);
        preferences.putString(WIFI_PREFIX + "SMTPServer", smtpServer);
        preferences.putString(WIFI_PREFIX + "SMTPPort", String.valueOf(smtpPort));
        preferences.putString(WIFI_PREFIX + "SMTPSecurity", String.valueOf(smtpSecurity));
        preferences.putString(WIFI_PREFIX + "IMAPServer", imapServer);
        preferences.putString(WIFI_PREFIX + "IMAPPort", String.valueOf(imapPort));
    }

    public void loadWifi(ConfigDao preferences) {
        load(preferences);
    }

    /** The Nauta account: the stored user and (encoded) password on Nauta's own servers. */
    public void loadNauta(ConfigDao preferences) {
        user = preferences.getString(AppConfig.CONFIG_NAUTA_USER);
        password = CommonUtils.decryptDes(preferences.getString(AppConfig.CONFIG_NAUTA_PASSWORD));
        smtpServer = AppConfig.DEFAULT_SMTPSERVER;
        smtpPort = Integer.parseInt(AppConfig.DEFAULT_SMTPPORT);
        imapServer = AppConfig.DEFAULT_IMAPSERVER;
        imapPort = Integer.parseInt(AppConfig.DEFAULT_IMAPPORT);
    }

    public boolean isValid() {
        return !user.isEmpty() && !password.isEmpty() && !imapServer.isEmpty();
    }

    public boolean isNautaValid() {
        return isValid();
    }

    public boolean isWifiValid() {
        return isValid() && imapPort > 0;
    }
}
