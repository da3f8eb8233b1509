/*
 * Holds a notification style as a kind and its content, turned into a platform style when
 * NotificationBuilder.build calls toPlatformStyle.
 */
package unnamed;

import android.app.Notification;
import java.util.List;

public final class NotificationStyle {

    private final int kind;
    /**
     * Kind 0 (big text): the text. Kind 1 (inbox): the list of lines.
     */
    public Object content;

    public NotificationStyle(int kind) {
        this.kind = kind;
    }

    Notification.Style toPlatformStyle() {
        if (kind == 0) {
            return new Notification.BigTextStyle().bigText((CharSequence) content);
        }
        // Any kind other than 0 becomes an inbox; content must then be a List of CharSequences, or
        // the casts throw.
        Notification.InboxStyle inbox = new Notification.InboxStyle();
        for (Object line : (List<?>) content) {
            inbox.addLine((CharSequence) line);
        }
        return inbox;
    }
}
