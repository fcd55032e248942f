package com.fennenex.utillibrary.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Handles the actions of the notifications received, consumed or dismissed.
 * Valid actions are listed on [IntentFactory]
 */
class GcmNotificationActionReceiver : BroadcastReceiver() {

    /**
     * Called when a notification action is broadcast. Sends the attached intent, if any,
     * and cancels the expiration alarm when the notification is consumed or dismissed.
     *
     * @param context The context
     * @param intent The received intent with the action
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            val action = intent.action
            val extras = intent.extras

            if (extras != null) {
                // The "_intent" key matches the extra written by buildBroadcast, so the payload's
                // own PendingIntent is forwarded here.
                val pendingIntent = extras.getParcelable<PendingIntent>("_intent")
                if (pendingIntent != null) {
                    // A cancelled or stale PendingIntent throws on send; the failure is only
                    // logged so the alarm below is still cancelled.
                    try {
                        pendingIntent.send()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Only consumed and dismissed cancel the expiry alarm; received and expired broadcasts
            // leave it alone.
            if (action == ACTION_CONSUMED || action == ACTION_DISMISSED) {
                // Extras are not part of PendingIntent matching, so rebuilding with only the
                // notification's tag yields an intent equal to the one the alarm holds, which lets
                // cancel find it.
                val expiredPendingIntent = buildBroadcast(context, ACTION_EXPIRED, extras?.getString("_tag"), null)
                val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                mgr.cancel(expiredPendingIntent)
            }
        }
    }

    /**
     * Factory to create the intents to the notification payload
     *
     */
    companion object IntentFactory {
        const val ACTION_CONSUMED = "com.fennenex.notifications.ACTION_CONSUMED"
        const val ACTION_DISMISSED = "com.fennenex.notifications.ACTION_DISMISSED"
        const val ACTION_EXPIRED = "com.fennenex.notifications.ACTION_EXPIRED"
        const val ACTION_RECEIVED = "com.fennenex.notifications.ACTION_RECEIVED"

        /**
         * Creates the consumed intent
         *
         * @param context The context
         * @param notificationPayload The received payload
         * @return the consumed intent
         */
        fun createConsumedIntent(context: Context, notificationPayload: NotificationPayload?): PendingIntent {
            return buildBroadcast(context, ACTION_CONSUMED, notificationPayload?.tag, notificationPayload?.consumedIntent)
        }

        /**
         * Creates the dismissed intent
         *
         * @param context The context
         * @param notificationPayload The received payload
         * @return the dismissed intent
         */
        fun createDismissedIntent(context: Context, notificationPayload: NotificationPayload?): PendingIntent {
            return buildBroadcast(context, ACTION_DISMISSED, notificationPayload?.tag, notificationPayload?.dismissedIntent)
        }

        /**
         * Creates the expired intent
         *
         * @param context The context
         * @param notificationPayload The received payload
         * @return the expired intent
         */
        fun createExpiredIntent(context: Context, notificationPayload: NotificationPayload?): PendingIntent {
            return buildBroadcast(context, ACTION_EXPIRED, notificationPayload?.tag, notificationPayload?.expiredIntent)
        }

        /**
         * Creates the received intent
         *
         * @param context The context
         * @param notificationPayload The received payload
         * @return the received intent
         */
        fun createReceivedIntent(context: Context, notificationPayload: NotificationPayload?): PendingIntent {
            return buildBroadcast(context, ACTION_RECEIVED, notificationPayload?.tag, null)
        }

        /**
         * Builds the Pending intent with the passed payload
         *
         * @param context The context
         * @param action The action of the intent
         * @param tag The notification tag
         * @param intent The intent to be sent
         * @return the created pending intent
         */
        private fun buildBroadcast(context: Context, action: String, tag: String?, intent: PendingIntent?): PendingIntent {
            // The explicit component keeps these broadcasts aimed only at this receiver.
            val notificationActionBroadcast = Intent(context, GcmNotificationActionReceiver::class.java)
            notificationActionBroadcast.action = action
            // An empty tag is treated like a missing one and adds no extra.
            if (tag != null && !tag.isEmpty()) {
                notificationActionBroadcast.putExtra("_tag", tag)
            }
            if (intent != null) {
                notificationActionBroadcast.putExtra("_intent", intent)
            }
            // The request code derived from the tag and the action tell these intents apart, so
            // each tagged notification has its own PendingIntent per action and FLAG_UPDATE_CURRENT
            // only swaps in the extras of a notification with the same tag.
            return PendingIntent.getBroadcast(context, tag?.hashCode() ?: 0, notificationActionBroadcast, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
