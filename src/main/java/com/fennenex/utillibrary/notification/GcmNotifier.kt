/*
 * Builds and posts system notifications from a NotificationPayload, with custom views picked by
 * the payload's style field. showWithOptions checks expiry first and moves to the main thread. If
 * there is an image URL, Glide loads it, and either IconTarget or ImageLoadListener then calls
 * postNotification, with or without the bitmap. After posting, an expiry alarm may be scheduled
 * and a received intent is sent. The object keeps no state between calls.
 */
package com.fennenex.utillibrary.notification

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import info.LoadErrorListener
import java.util.Calendar
import java.util.Date

object GcmNotifier {

    /**
     * Glide target that posts the notification with the bitmap once it has loaded.
     */
    class IconTarget(private val context: Context, private val notification: NotificationPayload, private val id: Int,
                     private val tag: String?) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
            GcmNotifier.postNotification(context, notification, resource, id, tag)
        }
    }

    class ImageLoadListener(private val errorListener: LoadErrorListener?, private val context: Context,
                            private val notification: NotificationPayload, private val id: Int,
                            private val tag: String?) : RequestListener<String, Bitmap> {

        /**
         * Reports the failure to the optional listener and still posts the notification, just
         * without an image. Returning true tells Glide the failure is handled, so the target gets
         * no failure callback.
         */
        override fun onException(ex: Exception?, model: String?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                errorListener?.onLoadFailed(ex, model)
                GcmNotifier.postNotification(context, notification, null, id, tag)
            return true
        }

        override fun onResourceReady(resource: Bitmap?, model: String?, target: Target<Bitmap>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            // Returning false lets Glide pass the bitmap on to IconTarget, which does the posting.
            return false
        }
    }

    /**
     * Checks whether the manifest requests VIBRATE. It returns false if the package lookup fails
     * or if no permissions are listed.
     */
    private fun hasVibratePermission(context: Context): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            packageInfo.requestedPermissions?.forEach {
                if (Manifest.permission.VIBRATE == it) return true
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }

        return false
    }

    private fun isValid(notification: NotificationPayload): Boolean {
        // Both title and message must be non-null and non-empty.
        return !notification.localizedTitle.isNullOrEmpty() && !notification.localizedMessage.isNullOrEmpty()
    }

    private fun createStyle(notification: NotificationPayload, intent: PendingIntent): NotificationStyle {
        // Only NOUGAT gets the big-picture style. LOLLIPOP and every other value fall back to
        // BasicStyle.
        return when (notification.osVersion) {
            NotificationPayload.NotificationField.NOUGAT -> BigPictureStyle(notification, intent)
            NotificationPayload.NotificationField.LOLLIPOP -> BasicStyle(notification, intent)
            else -> BasicStyle(notification, intent)
        }
    }

    /**
     * Zero or a negative value means the payload never expires. Otherwise it compares wall-clock
     * time: with expirationMillis 5000 and a current time of 6000, the payload counts as expired.
     */
    private fun isExpired(notification: NotificationPayload): Boolean {
        val now = Calendar.getInstance()
        if (notification.expirationMillis > 0) {
            Log.i("GcmNotification", "Check for expiration\nNow: ${Date()}\nExpiration Date: ${Date(notification.expirationMillis)}")
            return now.timeInMillis > notification.expirationMillis
        }
        return false
    }

    private fun postNotification(context: Context, notification: NotificationPayload, bitmap: Bitmap?, id: Int, tag: String?) {
        // A failed check is only logged, and the notification is still built and posted.
        if (!isValid(notification)) Log.w("GcmNotification", "Notification didn't pass validation")

        // The same factory makes the consumed, dismissed and received intents, so all three carry
        // the same payload.
        val actionReceiverFactory = GcmNotificationActionReceiver.IntentFactory
        val consumedIntent = actionReceiverFactory.createConsumedIntent(context, notification)
        val dismissedIntent = actionReceiverFactory.createDismissedIntent(context, notification)

        val style = createStyle(notification, consumedIntent)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A non-null tag is passed to the builder as its channel id. A null tag uses the builder
        // constructor that takes only the context.
        val builder = tag?.let {
            NotificationCompat.Builder(context, it)
        } ?: NotificationCompat.Builder(context)

        builder.setSmallIcon(notification.appInfo.smallIcon)
                .setContentTitle(notification.localizedTitle)
                .setContentText(notification.localizedMessage)
                .setCustomContentView(style.createContentView(context, notification))
                .setCustomBigContentView(style.createBigView(context, notification, bitmap))
                .setCustomHeadsUpContentView(style.createHeadsUpView(context, notification))
                .setTicker(notification.ticker)
                .setPriority(Notification.PRIORITY_MAX)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(consumedIntent)
                .setDeleteIntent(dismissedIntent)
                .setOngoing(notification.ongoing)

        // The default vibration is used only when the payload asks for it and VIBRATE is
        // requested. Otherwise, on Lollipop and later, an empty vibration pattern is set.
        if (hasVibratePermission(context) && notification.vibrate) {
            //requires VIBRATE permission
            builder.setDefaults(Notification.DEFAULT_VIBRATE)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVibrate(LongArray(0))
        }

        // Posting again with the same id replaces the notification that is already shown.
        manager.notify(id, builder.build())

        // An expiry alarm exists only for payloads that have a positive expiration time.
        if (notification.expirationMillis > 0) scheduleExpiration(context, notification)
        try {
            // The received intent is sent only after the notification is posted. If sending fails,
            // the stack trace is printed and the notification stays up.
            actionReceiverFactory.createReceivedIntent(context, notification).send()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * An expired payload is never shown, and the expired intent is sent in its place. Otherwise
     * the image load and the posting run on the main thread.
     */
    fun showWithOptions(context: Context, notification: NotificationPayload,
                        id: Int, tag: String?, errorListener: LoadErrorListener? = null) {
        if (isExpired(notification)) {
            Log.w("GcmNotification", "Notification is Expired")
            try {
                GcmNotificationActionReceiver.IntentFactory.createExpiredIntent(context, notification).send()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // With no image URL, it posts at once without a bitmap, and Glide is skipped.
        fun loadIconAndPost() {
            if (!notification.imageUrl.isNullOrEmpty()) {
                Glide
                        .with(context)
                        .load(notification.imageUrl)
                        .asBitmap()
                        .listener(ImageLoadListener(errorListener, context, notification, id, tag))
                        .into(IconTarget(context, notification, id, tag))
            } else {
                postNotification(context, notification, null, id, tag)
            }
        }

        // Glide's load-into call has to run on the main looper, so calls from other threads are
        // posted to a main-thread Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) loadIconAndPost()
        else Handler(Looper.getMainLooper()).post { loadIconAndPost() }
    }

    /**
     * Same as showWithOptions, but with no error listener.
     */
    fun show(context: Context, notification: NotificationPayload, id: Int, tag: String?) {
        GcmNotifier.showWithOptions(context, notification, id, tag)
    }

    /**
     * Cancels by id alone, which matches notifications that were posted without a
     * NotificationManager tag.
     */
    fun clearNotification(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }

    /**
     * Cancelling first removes any alarm already set for a matching expired intent. The RTC alarm
     * then fires the expired intent at the payload's wall-clock expiration time.
     */
    private fun scheduleExpiration(context: Context, notification: NotificationPayload) {
        val expiredIntent = GcmNotificationActionReceiver.IntentFactory.createExpiredIntent(context, notification)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(expiredIntent)
        alarmManager.set(AlarmManager.RTC, notification.expirationMillis, expiredIntent)
    }
}
