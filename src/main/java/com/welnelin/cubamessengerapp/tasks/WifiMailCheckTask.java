package com.welnelin.cubamessengerapp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.models.MailSettings;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * On Wi-Fi, finds which mail account can be read: 1 the Wi-Fi mail account when its IMAP server
 * answers, 2 the Nauta account when Nauta's server answers, 0 when neither does.
 */
public class WifiMailCheckTask extends AsyncTask<Void, Void, Integer> {

    private final MailSettings nauta;
    private final MailSettings wifi;

    public WifiMailCheckTask(Context context, MailSettings nauta, MailSettings wifi) {
        this.nauta = nauta;
        this.wifi = wifi;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (wifi != null && reachable(wifi)) {
            return 1;
        }
        if (nauta != null && reachable(nauta)) {
            return 2;
        }
        return 0;
    }

    private static boolean reachable(MailSettings account) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(account.imapServer, account.imapPort), 5000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
