/*
 * Wraps the Notification.Builder constructor that takes a channel id, which exists only from
 * Android API level 26.
 */
package notify;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {

    public static Notification.Builder create(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

}
