/*
 * Registers three Android notification channels when constructed, and schedules or cancels
 * one-shot broadcast alarms aimed at AlarmReceiver. Practice alarms use PendingIntent request code
 * 1 and all other alarms use 0, so each kind replaces only its own pending alarm, and cancelAlarms
 * clears both codes.
 */
package app.core;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.fennenex.apalhetaperdida.R;
import br.com.fennenex.apalhetaperdida.Services.AlarmReceiver;
import services.ReviewService;

/**
 * Android implementation of ReviewService that schedules alarms for AlarmReceiver.
 */
public class NotificationScheduler implements ReviewService {
    private Context context;

    public NotificationScheduler(Context context) {
        this.context = context;

        // Notification channels only exist from API 26 on; the three are registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The single name variable is reused for all three localized channel titles, so each
            // string is read just before its channel is built.
            CharSequence name = context.getResources().getString(R.string.pushChannelName);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channelPush = null, channelCase = null, channelPractice = null;
            channelPush = new NotificationChannel("pushChannel", name, importance);
            name = context.getResources().getString(R.string.caseChannelName);
            channelCase = new NotificationChannel("caseChannel", name, importance);
            name = context.getResources().getString(R.string.practiceChannelName);
            channelPractice = new NotificationChannel("practiceChannel", name, importance);
            mNotificationManager.createNotificationChannel(channelPush);
            mNotificationManager.createNotificationChannel(channelCase);
            mNotificationManager.createNotificationChannel(channelPractice);
        }
    }

    @Override
    public void cancelAlarms() {
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // PendingIntent matching ignores extras, so a plain intent with request code 0 or 1
        // matches an alarm scheduled with either practice flag.
        PendingIntent alarmPushPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarmManager.cancel(alarmPushPendingIntent);
        alarmPushPendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, 0);
        alarmManager.cancel(alarmPushPendingIntent);
    }

    @Override
    public void scheduleAlarm(String notificationTitle, long timeInMillis, int id) {
        int id2;
        boolean isPracticeNotification = false;
        // equals is called on notificationTitle, so it must be non-null. Only the exact title
        // TreinoDisponivel gives request code 1 with practice=true; any other title gives code 0
        // with practice=false.
        if(notificationTitle.equals("TreinoDisponivel")){
            id2 = 1;
            isPracticeNotification = true;
        }
        else{
            id2 = 0;
        }

        AlarmManager alarmManager;
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("practice", isPracticeNotification);
        // FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same request code first,
        // so a second alarm of the same kind replaces the earlier one instead of adding to it.
        PendingIntent alarmPushPendingIntent = PendingIntent.getBroadcast(context, id2, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // timeInMillis is a delay, not an absolute time: 3600000 fires one hour of wall-clock time
        // from now. RTC_WAKEUP wakes the device, and from API 19 set is inexact, so delivery may
        // be deferred.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + timeInMillis), alarmPushPendingIntent);
    }

    @Override
    public void cancelNotification(int id) {
    }
}
