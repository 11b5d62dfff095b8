/*
 * Keeps a call in the foreground while it runs. On Android O and later each start sets up a
 * silent, high-importance channel and posts a fixed notification under id 5. The foreground
 * service type depends on the API level: none below Q, phone call on Q, and phone call plus
 * microphone from R on. Binding is not supported.
 */
package com.welnelin.cubamessengerapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import app.media.AppLogger;
import app.media.DeviceUtils;

import notify.NotificationBuilders;
import notify.NotificationChannels;
import notify.NotificationSetup;

public class OngoingCallService extends Service {
    private static final String LOG_TAG = "CMAPP_" + OngoingCallService.class.getSimpleName();

    /**
     * Returns the channel id on O and later and "" below. It is only called inside the O branch,
     * so the empty value is not passed on here.
     */
    private String createChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.create(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);

            // The notification's content is hidden on a secure lock screen, and the null sound
            // keeps the channel silent.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }
        return "";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log(LOG_TAG, "onStartCommand");
        // Android 7 Samsung and LG devices are not put into the foreground
        boolean badService = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) &&
                (DeviceUtils.getDeviceName().contains("SAMSUNG") || DeviceUtils.getDeviceName().contains("LG"));

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationSetup.setup();
            String NOTIFICATION_CHANNEL_ID = "cm_pstn_id";
            String channelName = "WelneLin Call";
            NOTIFICATION_CHANNEL_ID = createChannel(NOTIFICATION_CHANNEL_ID, channelName);

            Notification.Builder notificationBuilder = NotificationBuilders.create(this, NOTIFICATION_CHANNEL_ID);
            notification = notificationBuilder
                    .setContentTitle("Llamando a través de WelneLin.")
                    .setSmallIcon(R.mipmap.app_icon)
                    .build();
        }

        // For the listed Android 7 devices startForeground is skipped and the service runs without
        // a foreground notification. It is skipped below O as well, where no notification is
        // built and startForeground refuses a null one.
        if (!badService && notification != null) {
            // Each API level passes only the foreground service types its startForeground accepts.
            // From R on, microphone use is declared as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                startForeground(5, notification);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                startForeground(5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else {
                startForeground(5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL |
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            }
        }

        // Returns the platform default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
