/*
 * Receives Firebase Cloud Messaging pushes and turns each data payload into one system
 * notification with id 2812, shown through GcmNotifier on the "pushChannel" channel. handleIntent
 * strips notification icon and "e" keys from an incoming RECEIVE intent before Firebase processes
 * it. Firebase then delivers the message to onMessageReceived, which passes the data map to
 * showNotification. That method compares the optional target_version with the installed version
 * code and builds a NotificationPayload. It attaches a tap intent that opens ProxyActivity, plus
 * dismissal and expiry broadcasts that NotificationBroadcastReceiver uses to clear the
 * notification.
 */
package br.com.fennenex.apalhetaperdida.Services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import br.com.fennenex.apalhetaperdida.AndroidLauncher;
import br.com.fennenex.apalhetaperdida.ProxyActivity;

import com.errors.report.ExceptionReporter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennenex.utillibrary.notification.GcmNotifier;
import com.fennenex.utillibrary.notification.NotificationPayload;

import java.util.Map;

public class FcmMessageReceiver extends FirebaseMessagingService{
    @Override
    public void handleIntent(Intent intent) {
        // Remove these notification keys before Firebase handles the intent
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            // getExtras returns a copy of the extras, so the removals below reach the intent only
            // through replaceExtras.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.remove("gcm.notification.icon");
                extras.remove("gcm.n.icon");
                extras.remove("gcm.notification.e");
                extras.remove("gcm.n.e");
                intent.replaceExtras(extras);
            }
        }

        // Firebase processes the intent only after the keys have been stripped.
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        if(data != null) {
            this.showNotification(data);
        }
    }

    private void showNotification(Map<String, String> data) {
        final String message = data.get("toast");
        final String appIndexing = data.get("appindexing");
        final String notificationUrl = data.get("url");
        String targetVersion = data.get("target_version");

        // If the package lookup fails, versionCode stays 0, so any positive target_version counts
        // as newer and sets openPlayStore.
        int versionCode = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        }catch (PackageManager.NameNotFoundException e) {
            ExceptionReporter.report(e);
        }

        // targetVersion must be a plain integer; a non-numeric value leaves openPlayStore false.
        // Example: targetVersion "15" with versionCode 12
        // sets openPlayStore.
        boolean openPlayStore = false;
        try {
            openPlayStore = targetVersion != null && Integer.parseInt(targetVersion) > versionCode;
        } catch (NumberFormatException e) {
            openPlayStore = false;
        }

        NotificationPayload notificationBuilder = new NotificationPayload(AndroidLauncher.createNotificationConfig(this), data);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setOsVersion(NotificationPayload.NotificationField.LOLLIPOP);

        // The dismissed and expired broadcasts carry the payload tag and the FCM flag, and
        // NotificationBroadcastReceiver reads that flag to clear id 2812 rather than 59 or 47.
        Intent dismissedIntent = new Intent("br.com.fennenex.apalhetaperdida.notification_dismissed");
        dismissedIntent.setPackage(getPackageName());
        dismissedIntent.putExtra("extra_tag", notificationBuilder.getTag());
        dismissedIntent.putExtra("extras_from_fcm_notification", true);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, dismissedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent consumedIntent = new Intent(this, ProxyActivity.class);
        consumedIntent.setAction("br.com.fennenex.apalhetaperdida.notification_consumed");
        // A missing appindexing value becomes an empty URI rather than null data.
        consumedIntent.setData(Uri.parse(appIndexing == null ? "" : appIndexing));
        consumedIntent.putExtra("extra_tag", notificationBuilder.getTag());
        consumedIntent.putExtra("extras_from_fcm_notification", true);
        // The URL is passed only when URLUtil.isValidUrl accepts it; otherwise the extra holds
        // null.
        consumedIntent.putExtra("extra_external_url", notificationUrl == null || !URLUtil.isValidUrl(notificationUrl) ? null : notificationUrl);
        consumedIntent.putExtra("extra_open_play_store", openPlayStore);

        if (!TextUtils.isEmpty(message)) {
            consumedIntent.putExtra("extras_toast_msg", message);
        }

        notificationBuilder.setConsumedIntent(PendingIntent.getActivity(this, 0, consumedIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        notificationBuilder.setDismissedIntent(deleteIntent);
        notificationBuilder.setExpiredIntent(createExpiredIntent(this, notificationBuilder.getTag()));


        try {
            // Id 2812 matches the id in createExpiredIntent and the one the broadcast receiver
            // clears; a failure to show is printed and not rethrown.
            GcmNotifier.INSTANCE.show(this, notificationBuilder, 2812, "pushChannel");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PendingIntent createExpiredIntent(Context context, String notifTag) {
        Intent expiredIntent = new Intent("br.com.fennenex.apalhetaperdida.notification_expired");
        expiredIntent.setPackage(context.getPackageName());
        expiredIntent.putExtra("notificationId", 2812);
        expiredIntent.putExtra("extra_tag", notifTag);
        expiredIntent.putExtra("extras_from_fcm_notification", true);

        // FLAG_CANCEL_CURRENT cancels any matching PendingIntent before creating this one, while
        // the other two intents use FLAG_UPDATE_CURRENT and only replace the extras of a match.
        return PendingIntent.getBroadcast(context, 0, expiredIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
