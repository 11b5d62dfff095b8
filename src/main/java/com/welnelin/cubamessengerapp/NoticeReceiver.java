/*
 * Turns broadcasts that carry an "action" extra into updates of the stored session values and into
 * notifications that open HomeActivity. onReceive hands the work to a background thread, where
 * each action reads its own extras, writes them through SessionManager and, for the notifying
 * actions, calls showNotification. showNotification picks the sound from the user's ConfigDao
 * preference, recreates the channel on Android O and later (or sets sound on the builder before
 * O), and posts the notification. The "messages" action also schedules PingJobService. The
 * PendingResult from goAsync is finished exactly once on every path through the thread.
 */
package com.welnelin.cubamessengerapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.contacts.ConfigDao;

import app.media.AppLogger;
import app.media.EmojiUtils;
import app.media.SessionManager;

import com.welnelin.cubamessengerapp.activities.HomeActivity;

import config.AppConfig;

import notify.NotificationChannels;

public class NoticeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "CMAPP_" + NoticeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppLogger.log(LOG_TAG, "onReceive");

        // The session and config reads run off the main thread. goAsync keeps the broadcast (and
        // the process) alive until this thread has set the result code and finished it.
        final PendingResult result = goAsync();
        new Thread(() -> {
            // A missing action matches no case, so nothing is stored or shown, but the code after
            // the switch still sets the result code and finishes the broadcast.
            String action = intent.getStringExtra("action");
            if (action != null) {
                SessionManager session = new SessionManager(context);
                // Shared by the notifying cases; each case assigns title before it is used.
                String title, text;

                Intent notificationIntent;
                // An action that matches none of the cases falls through to the common finish
                // below with no effect.
                switch (action) {
                    case "balance":
                        // Each value is written only when it differs from the stored one. A
                        // missing extra reads as 0, so a broadcast without "balance" while 5.0 is
                        // stored writes 0.0.
                        float balance = intent.getFloatExtra("balance", 0.0f);
                        if (balance != session.getBalance())
                            session.setBalance(balance);

                        int reliable = intent.getIntExtra("reliable", 0);
                        if (reliable != session.getReliable())
                            session.setReliable(reliable);

                        // This value is read through a shared AppConfig key, while the other
                        // extras in this case use literal keys.
                        int reliable2 = intent.getIntExtra(AppConfig.KEY_RELIABLE2, 0);
                        if (reliable2 != session.getReliable2())
                            session.setReliable2(reliable2);

                        int balanceCall = intent.getIntExtra("balance_call", 0);
                        if (balanceCall != session.getBalanceCall())
                            session.setBalanceCall(balanceCall);
                        break;

                    case "recarga_cuba":
                        // The date string is stored as received, with no null check, and the alert
                        // flag is raised whatever its value.
                        String fecha = intent.getStringExtra("recarga_cuba");
                        session.setRechargeCuba(fecha);
                        session.setRechargeCubaAlert(1);
                        break;

                    case "recarga_llamadas":
                        // Unlike the "balance" case, this overwrites the stored value with no
                        // comparison, and a missing extra stores 0.
                        session.setBalanceCall(intent.getIntExtra("callBalance", 0));
                        session.setBalanceCallAlert(1);
                        break;

                    case "messages":
                        // If "oldMessage" is present, whatever its value, no notification is
                        // shown, but the ping job below is still scheduled.
                        if (!intent.hasExtra("oldMessage")) {
                            long contactId = intent.getLongExtra("contactId", 0);
                            String contactName = intent.getStringExtra("contactName");
                            String messageText = intent.getStringExtra("messageText");

                            // The smiley data is set up again for every message, before the text
                            // is converted.
                            EmojiUtils.initSmileys(context);
                            messageText = EmojiUtils.convertToEmoji(messageText);

                            // A notification is only shown for a positive contact id with a
                            // non-empty name. The cast to int makes the notification id the low 32
                            // bits of the contact id, so each contact keeps one notification that
                            // newer messages replace; for example, 4294967297 becomes id 1.
                            if (contactId > 0 && contactName != null && !contactName.isEmpty()) {
                                notificationIntent = new Intent(context, HomeActivity.class);
                                notificationIntent.putExtra("contactId", contactId);
                                // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity at the
                                // top is reused and gets the contactId through onNewIntent instead
                                // of a second instance being stacked.
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                title = "Nuevo mensaje de " + contactName;
                                showNotification(context, session, notificationIntent,
                                        (int) contactId, title, messageText, "Chat",
                                        !intent.hasExtra("noSound"));
                            }
                        }

                        // Job id 1 is fixed, so scheduling again replaces a pending ping job
                        // instead of queuing another. The job starts once any network is
                        // available, or after 60 s at the latest; when it starts only because that
                        // deadline ran out, PingJobService skips the ping.
                        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context, PingJobService.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .setMinimumLatency(1L)
                                .setOverrideDeadline(1000L * 60L)
                                .build();
                        scheduler.schedule(jobInfo);
                        break;

                    case "pending_unread":
                        // The text is shown as received and may be null.
                        String newMessage = intent.getStringExtra("pendingUnread");

                        notificationIntent = new Intent(context, HomeActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        title = "Mensajes nuevos";
                        // Sound is always requested here, whatever "noSound" says. Id 0 is shared
                        // with the pending_messages and notification cases, so these replace one
                        // another.
                        showNotification(context, session, notificationIntent, 0, title, newMessage,
                                "Chat", true);
                        break;

                    case "pending_messages":
                        int pendingMessages = intent.getIntExtra("pendingMessages", 0);

                        // Shows nothing when the count equals the stored one. For example, two
                        // broadcasts of 3 notify only once. A count of 0 is stored but shows
                        // nothing, and an earlier notification is left in place.
                        if (pendingMessages != session.getPendingMessagesNotif()) {
                            session.setPendingMessagesNotif(pendingMessages);
                            if (pendingMessages > 0) {
                                notificationIntent = new Intent(context, HomeActivity.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                title = "Mensajes pendientes: " + pendingMessages;
                                text = "Tienes " + pendingMessages + " mensajes por recibir, aumenta el saldo para recibirlos.";
                                // Inside Cuba the balance hint is replaced by a prompt for a
                                // manual check.
                                if (session.isInCuba())
                                    text = "Tienes " + pendingMessages + " mensajes por recibir en el correo, haz un chequeo manual.";
                                showNotification(context, session, notificationIntent, 0, title, text,
                                        "Chat", !intent.hasExtra("noSound"));
                            }
                        }
                        break;

                    case "notification":
                        String notification = intent.getStringExtra("notification");
                        if (notification != null && !notification.isEmpty()) {
                            // The app name is used as the title because the extra carries only the
                            // text.
                            title = context.getResources().getString(R.string.app_name);

                            notificationIntent = new Intent(context, HomeActivity.class);
                            notificationIntent.putExtra("notification", notification);
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            showNotification(context, session, notificationIntent, 0, title, notification,
                                    "Notificaciones", !intent.hasExtra("noSound"));

                            // Saved after posting, with the flag value 1.
                            session.saveNotification(notification, 1);
                        } else {
                            // This path finishes without setting a result code and returns,
                            // because a second finish on the same PendingResult throws
                            // IllegalStateException.
                            result.finish();
                            return;
                        }
                        break;
                }
            }

            // finish must come last; once it runs, the system may end the process.
            result.setResultCode(0);
            result.finish();
        }).start();
    }

    /**
     * Posts one notification under the given id on the named channel, which is used as both
     * channel id and channel name. sound decides whether sound and lights are set up at all.
     */
    private void showNotification(Context context, SessionManager session, Intent intent, int id, String title, String text, String channel, boolean sound) {
        ConfigDao config = new ConfigDao(context.getApplicationContext(), session.getUserId());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A request code taken from the current time keeps pending intents apart, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier notification's intent; two
        // calls in the same millisecond would share one. A mutability flag is required on Android
        // 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A non-empty preference is parsed as the sound URI. A null or empty one leaves the
        // default notification sound, which can itself be null.
        String sound2 = config.getString(AppConfig.PREF_SOUND_ARRIVE);
        if (sound2 != null && !sound2.isEmpty())
            notificationSound = Uri.parse(sound2);
        else if (sound2 == null)
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // From Android O on, sound, lights and vibration come from the channel. The system only
        // updates the name and description of an existing channel, so the sound state set when a
        // channel id is first created stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            NotificationChannel mChannel = NotificationChannels.create(channel, channel, NotificationManager.IMPORTANCE_HIGH);
            // The description is replaced by the latest text on every post.
            mChannel.setDescription(text);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 500, 100});
            if (sound && notificationSound != null) {
                mChannel.setSound(notificationSound, audioAttributes);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.CYAN);
            }
            manager.createNotificationChannel(mChannel);
            builder.setChannelId(channel);
        } else if (sound && notificationSound != null) {
            builder.setSound(notificationSound);
            builder.setLights(Color.CYAN, 500, 500);
            builder.setVibrate(new long[]{100, 500, 100});
            // Allows the system UI package to read the chosen sound URI, for example one taken
            // from the preference.
            context.grantUriPermission("com.android.systemui", notificationSound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Any exception from notify is logged and swallowed, so the broadcast still finishes
        // normally.
        if (manager != null) {
            try {
                manager.notify(id, builder.build());
            } catch (Exception e) {
                AppLogger.logException(LOG_TAG, e);
            }
        }
    }
}
