package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * The typed startForeground call of API 29 and later.
 */
public final class NotificationCompatHelper {
    private NotificationCompatHelper() {
    }

    /** Puts the service in the foreground with the notification as id 8142 and the service type. */
    public static void startForeground(Service service, Notification notification, int type) {
        service.startForeground(8142, notification, type);
    }
}
