package com.welnelin.cubamessengerapp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.helpers.NetworkHelper;

/**
 * Waits (up to 30 s) for the data connection just asked for, and gives the network status it
 * ends with (helpers.NetworkHelper: 0 none, 1 Wi-Fi, 2 mobile). Its argument is the last push
 * token, kept for the caller.
 */
public class DataConnectionWaitTask extends AsyncTask<String, Void, Integer> {

    private final Context context;

    public DataConnectionWaitTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(String... tokens) {
        int status = NetworkHelper.getNetworkStatus(context);
        for (int i = 0; status == 0 && i < 15; i++) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                break;
            }
            status = NetworkHelper.getNetworkStatus(context);
        }
        return status;
    }
}
