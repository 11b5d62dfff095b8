/*
 * Builds a NotificationChannel from id, name and importance; that class requires Android API level
 * 26 or later.
 */
package notify;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel create(String id, CharSequence name,
                                             int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
