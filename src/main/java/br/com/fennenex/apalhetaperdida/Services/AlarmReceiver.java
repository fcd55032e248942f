/*
 * Turns an alarm broadcast into a user notification: onReceive hands the intent to
 * showNotification, which reads the boolean "practice" extra (false when absent) and lets it
 * choose the title and body strings, the notification id and channel, and the dismiss request
 * code. Tapping the notification brings AndroidLauncher forward, and dismissing it sends a
 * broadcast restricted to this package that carries the same practice flag.
 */
package br.com.fennenex.apalhetaperdida.Services;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.fennenex.apalhetaperdida.AndroidLauncher;
import br.com.fennenex.apalhetaperdida.R;

import com.fennenex.utillibrary.notification.GcmNotifier;
import com.fennenex.utillibrary.notification.NotificationPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that receives broadcast for alarm intents
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context, intent);
    }

    private void showNotification(Context context, Intent intent){
        boolean isPractice = intent.getBooleanExtra("practice", false);

        Intent notificationIntent = new Intent(context, AndroidLauncher.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The intent and request code never vary, so practice and case notifications end up
        // sharing one launch PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Map<String, String> messages = new HashMap<>();
        if(!isPractice){
            messages.put("title", context.getResources().getString(R.string.notification_title));
            messages.put("message", context.getResources().getString(R.string.notification_body));
        }
        else{
            messages.put("title", context.getResources().getString(R.string.notification_practice_title));
            messages.put("message", context.getResources().getString(R.string.notification_practice_body));
        }

        NotificationPayload alarmNotification = new NotificationPayload(AndroidLauncher.createNotificationConfig(context), messages);
        alarmNotification.setShowPlayButton(false);
        alarmNotification.setEnabled(false);
        alarmNotification.setConsumedIntent(pendingIntent);
        // Dismissing it reaches NotificationBroadcastReceiver, which clears this notification's id.
        Intent dismissedIntent = new Intent("br.com.fennenex.apalhetaperdida.notification_dismissed");
        // Setting the package keeps the dismissal broadcast from reaching receivers in other apps.
        dismissedIntent.setPackage(context.getPackageName());
        dismissedIntent.putExtra("practice", isPractice);
        // The intents differ only in their extra, and extras do not tell PendingIntents apart, so
        // the distinct request codes 59 and 47 keep the two apart; with one shared code,
        // FLAG_UPDATE_CURRENT would overwrite the other kind's practice flag.
        alarmNotification.setDismissedIntent(PendingIntent.getBroadcast(context, (isPractice ? 59 : 47), dismissedIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        alarmNotification.setOsVersion(NotificationPayload.NotificationField.LOLLIPOP);
        try {
            // Practice and case reminders use separate notification ids and channels
            GcmNotifier.INSTANCE.show(context, alarmNotification,
                    (isPractice ? 59 : 47),
                    (isPractice ? "practiceChannel" : "caseChannel"));
        } catch(Exception e){
            // A failure while showing is only printed, so onReceive still returns normally and no
            // notification appears.
            e.printStackTrace();
        }
    }
}
