package club.brivoza.app.push;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's status-bar notifications (pushes and IM messages that arrived in the background). Once the app
 * is visible again they are cleared.
 */
public class PushRegisterNotification {

    private final NotificationManager notificationManager;

    public PushRegisterNotification(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setVisible(boolean visible) {
        if (!visible) {
            notificationManager.cancelAll();
        }
    }
}
