/*
 * Forwards each received broadcast to CheckService. It builds a new intent aimed at that service,
 * copies the broadcast's extras onto it and starts it in the way suited to the running Android
 * version.
 */
package com.welnelin.cubamessengerapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
    public AlarmReceiver() {
    }

    private static final String TAG = "CMAPP_"+ AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent myIntent = new Intent(context, com.welnelin.cubamessengerapp.CheckService.class);
        if(Build.VERSION.SDK_INT>=19)
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        else myIntent.setFlags(0);
        // Copies every extra of the received broadcast so CheckService sees the same data the
        // alarm carried.
        myIntent.putExtras(intent);
        // From Android O the start goes through CheckService.enqueueWork (a plain service start);
        // older versions start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            CheckService.enqueueWork(context,myIntent);
        else context.startService(myIntent);
    }
}
