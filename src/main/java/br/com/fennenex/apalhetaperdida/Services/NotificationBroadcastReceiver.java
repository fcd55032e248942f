/*
 * Clears a notification when a dismissed or expired broadcast arrives and ignores every other
 * action; the notification id is picked from the intent's boolean extras.
 */
package br.com.fennenex.apalhetaperdida.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennenex.utillibrary.notification.GcmNotifier;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && (action.equals("br.com.fennenex.apalhetaperdida.notification_dismissed") || action.equals("br.com.fennenex.apalhetaperdida.notification_expired"))) {
            // The FCM flag is checked first, so an intent carrying both flags clears 2812; an
            // intent with neither flag clears 47.
            if(intent.getBooleanExtra("extras_from_fcm_notification", false)) {
                GcmNotifier.INSTANCE.clearNotification(context, 2812);
            }else if(intent.getBooleanExtra("practice", false)){
                GcmNotifier.INSTANCE.clearNotification(context, 59);
            }else{
                GcmNotifier.INSTANCE.clearNotification(context, 47);
            }
        }
    }
}
