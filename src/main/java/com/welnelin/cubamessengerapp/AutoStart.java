/*
 * Runs when this receiver gets a broadcast. If the device is marked as in Cuba or a user is logged
 * in, it builds one CheckService intent carrying the user id and credentials and starts the
 * service at once. It then schedules a repeating alarm that fires the same intent again. Each
 * later firing reaches CheckService.onStartCommand. If neither condition holds, nothing is started
 * or scheduled.
 */
package com.welnelin.cubamessengerapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;
import com.welnelin.cubamessengerapp.helpers.SessionManager;
import com.welnelin.cubamessengerapp.helpers.db.TableConfig;

import java.util.Calendar;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isInCuba;
        int userId;
        TableConfig tableConfig;

        //Get Session
        SessionManager session = new SessionManager(context.getApplicationContext());
        isInCuba = session.isInCuba();

        if(AppConfig.APP_DEBUG) LogHelper.Log("AutoStart", "executing");

        // The session is the only input to this choice. A logged-out user outside Cuba gets no
        // service and no alarm.
        if (isInCuba || session.isLoggedIn()) {
            if(AppConfig.APP_DEBUG) LogHelper.Log("AutoStart", "isInCuba || session.isLoggedIn START SERVICE");
            userId = session.getUserID();
            tableConfig = new TableConfig(context.getApplicationContext(), userId);
            final Intent intentCheckService = new Intent(context.getApplicationContext(), CheckService.class);
            intentCheckService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentCheckService.putExtra("userId", userId);
            //Get user phone
            if(isInCuba) {
                intentCheckService.putExtra("userPhoneNumber", tableConfig.getKeyValue(AppConfig.CONFIG_PHONEDATA_NUMBER));
                intentCheckService.putExtra("userPhoneCode", tableConfig.getKeyValue(AppConfig.CONFIG_PHONEDATA_VERIFYCODE));
            } else {
                //Get user Email
                intentCheckService.putExtra("userEmail", session.getUserEmail());
                //Get user Password
                intentCheckService.putExtra("userPassword", session.getUserPassword());
            }
            intentCheckService.putExtra("isInCuba", isInCuba);
            context.getApplicationContext().startService(intentCheckService);
            //start repeating service (AlarmManager)
            AlarmManager serviceAlarm = (AlarmManager)(context.getApplicationContext().getSystemService( Context.ALARM_SERVICE ));
            // Request code 0 with FLAG_UPDATE_CURRENT means a later broadcast finds the same
            // PendingIntent and replaces its extras. This keeps a single alarm target, which the
            // next call then reschedules.
            final PendingIntent servicePending = PendingIntent.getService(context.getApplicationContext(), 0, intentCheckService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Set the alarm to start in 5 seconds
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 5);
            // Start the alarm, here repeating event happens every 30 seconds
            serviceAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 30000L, servicePending);
            if(AppConfig.APP_DEBUG)LogHelper.Log("AutoStart", "started");
        }
    }
}
