/*
 * Collects the parts of one alert notification in public fields, and build then turns them into a
 * platform Notification. Title, text, intent, group and style go through Notification.Builder;
 * only the icon and the flags are read from the notification field.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public final class NotificationBuilder {

    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    private final Context context;
    /**
     * The caller sets its icon and flags; build carries them over.
     */
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public PendingIntent contentIntent;
    public String group;
    public boolean groupSummary;
    private NotificationStyle style;

    public NotificationBuilder(Context context) {
        this.context = context;
    }

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(notification.icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setGroup(group)
            .setGroupSummary(groupSummary);
        if (style != null) {
            builder.setStyle(style.toPlatformStyle());
        }
        // Channel ids exist from Android 8.0 (API 26) on; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ChannelApi.CHANNEL_ID);
        }
        Notification built = builder.build();
        // The OR keeps the flags the builder already set while adding the caller's.
        built.flags |= notification.flags;
        return built;
    }

    /**
     * Cuts text to its first 5120 characters.
     */
    public static CharSequence limitText(CharSequence text) {
        // Example: a 6000-character text becomes its first 5120 characters; null or shorter text
        // is returned as it is.
        return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
    }
}
