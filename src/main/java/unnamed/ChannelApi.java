/*
 * Finds, creates and configures the platform notification channel that alerts are posted on, all
 * under one channel id.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel that alerts are posted on (Android 8.0 and later).
 */
public final class ChannelApi {

    /**
     * findChannel, newChannel and NotificationBuilder all use this id, so notifications land on
     * the channel made here.
     */
    public static final String CHANNEL_ID = "terziplus_alerts";

    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    /**
     * Nothing has to be prepared before newChannel on the platform's API.
     */
    public static void startChannel() {
    }

    public static NotificationChannel newChannel() {
        // The middle argument is the name users see in settings.
        return new NotificationChannel(CHANNEL_ID, "Uyarılar", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Alerts count on the launcher icon's badge.
     */
    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(true);
    }
}
