// Stand-in for the notification-center library's NotificationHandler: handles the notifications
// that NotificationCenter receives; this plain handler keeps the last one.
package handlers;

import android.os.Bundle;

public class NotificationHandler {
    private Bundle lastNotification;

    public void onNotification(Bundle notification) {
        lastNotification = notification;
    }

    public Bundle getLastNotification() {
        return lastNotification;
    }
}
