/*
 * Sets up the base application, then initializes the notification center with a new
 * NotificationHandler.
 */
package br.com.fennenex.apalhetaperdida;

public class APalhetaPerdidaApp extends support.BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        notificationcenter.NotificationCenter.initialize(this, new handlers.NotificationHandler());
    }
}
