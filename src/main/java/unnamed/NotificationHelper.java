/*
 * Wraps the system NotificationManager, fetched once from the context, for posting alerts by id.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationHelper {

    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the notification under id, replacing one already shown under it.
     */
    public void post(int id, Notification notification) {
        // Reusing an id updates the alert already shown; distinct ids show separate alerts.
        manager.notify(id, notification);
    }
}
