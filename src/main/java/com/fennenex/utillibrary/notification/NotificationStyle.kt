/*
 * Turns a NotificationPayload into RemoteViews for the collapsed, expanded and heads-up layouts.
 * The base class fills the parts that all layouts share through fillBasic, and a subclass decides
 * only the expanded view. BasicStyle repeats the collapsed layout, and BigPictureStyle uses a
 * layout with a picture slot. Each create method draws the payload passed to it, and the
 * constructor's PendingIntent goes on every play button.
 */
package com.fennenex.utillibrary.notification

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import br.com.fennenex.apalhetaperdida.R

/**
 * Builds the custom views of a notification: collapsed, expanded and heads-up. Each shows the
 * app icon, the title and the message; the play button, shown only when the payload asks for it,
 * sends the given intent.
 */
abstract class NotificationStyle(protected val notification: NotificationPayload, protected val intent: PendingIntent) {

    /**
     * Every call inflates a new RemoteViews, so the collapsed, heads-up and BasicStyle expanded
     * views are separate objects even though they share one layout.
     */
    open fun createContentView(context: Context, notification: NotificationPayload): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.notification_basic)
        fillBasic(views, notification)
        return views
    }

    /**
     * The bitmap arrives already decoded and may be null, since nothing in these classes loads it.
     */
    abstract fun createBigView(context: Context, notification: NotificationPayload, bitmap: Bitmap?): RemoteViews

    open fun createHeadsUpView(context: Context, notification: NotificationPayload): RemoteViews {
        return createContentView(context, notification)
    }

    protected fun fillBasic(views: RemoteViews, notification: NotificationPayload) {
        views.setImageViewResource(R.id.notification_icon, notification.appInfo.icon)
        views.setTextViewText(R.id.notification_title, notification.localizedTitle)
        views.setTextViewText(R.id.notification_message, notification.localizedMessage)
        // The click intent is attached even when the button is GONE, so visibility alone decides
        // whether the play button can be reached.
        views.setViewVisibility(R.id.notification_play, if (notification.showPlayButton) View.VISIBLE else View.GONE)
        views.setOnClickPendingIntent(R.id.notification_play, intent)
    }
}

/**
 * The expanded view is the collapsed one.
 */
class BasicStyle(notification: NotificationPayload, intent: PendingIntent) : NotificationStyle(notification, intent) {
    override fun createBigView(context: Context, notification: NotificationPayload, bitmap: Bitmap?): RemoteViews {
        return createContentView(context, notification)
    }
}

/**
 * The expanded view adds the payload's image below the text; without an image it is left out.
 */
class BigPictureStyle(notification: NotificationPayload, intent: PendingIntent) : NotificationStyle(notification, intent) {
    override fun createBigView(context: Context, notification: NotificationPayload, bitmap: Bitmap?): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.notification_big_picture)
        fillBasic(views, notification)
        // Only the bitmap argument is checked here; the payload is not consulted about whether it
        // has an image.
        if (bitmap != null) views.setImageViewBitmap(R.id.notification_picture, bitmap)
        else views.setViewVisibility(R.id.notification_picture, View.GONE)
        return views
    }
}
