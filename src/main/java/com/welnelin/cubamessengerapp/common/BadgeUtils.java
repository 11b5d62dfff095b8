/*
 * Counts the user's unread messages through MessageDao and broadcasts that count with the launcher
 * badge action, naming this package and the launcher activity, so a launcher that listens for it
 * can draw the icon's badge.
 */
package com.welnelin.cubamessengerapp.common;

import android.content.Context;
import android.content.Intent;

import app.contacts.MessageDao;
import app.media.AppLogger;

/**
 * The launcher icon's badge: the number of unread messages, announced with the launchers'
 * badge broadcast.
 */
public class BadgeUtils {

    private static final String logTag = "CMAPP_" + BadgeUtils.class.getSimpleName();

    public static void update(Context context, long userId) {
        try {
            int unread = new MessageDao(context, userId).countUnread();
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", unread);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", "com.welnelin.cubamessengerapp.activities.LauncherActivity");
            context.sendBroadcast(intent);
        } catch (Exception e) {
            AppLogger.logException(logTag, e);
        }
    }
}
