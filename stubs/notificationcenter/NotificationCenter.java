// Stand-in for an unknown notification-center library: initialize registers the application
// and the handler that its notifications go to.
package notificationcenter;

import android.app.Application;

import handlers.NotificationHandler;

public class NotificationCenter {
    private static Application application;
    private static NotificationHandler handler;

    public static void initialize(Application app, NotificationHandler notificationHandler) {
        application = app;
        handler = notificationHandler;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static NotificationHandler getHandler() {
        return handler;
    }
}
