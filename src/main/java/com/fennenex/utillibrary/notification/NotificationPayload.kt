package com.fennenex.utillibrary.notification

import android.app.PendingIntent
import android.os.Build
import com.google.gson.GsonBuilder
import app.info.AppInfo
import java.util.Calendar
import java.util.Locale

/**
 * Represents the attributes contained in payload of the received push notification.
 *
 * @param appInfo [AppInfo] with the app's info.
 * @param notificationMap [Map<String, String>] with the attributes extracted from the notification payload.
 */
class NotificationPayload(val appInfo: AppInfo,
                          notificationMap: Map<String, String>)  {
    var tag: String? = null // A tag to identify this notification
        internal set

    private var enTitle: String? = null
    private var ptTitle: String? = null
    private var esTitle: String? = null
    var localizedTitle: String? = null // The active title (en, pt or es)
        private set

    private var enMessage: String? = null
    private var ptMessage: String? = null
    private var esMessage: String? = null
    var localizedMessage: String? = null // The active message (en, pt or es)
        private set

    var imageUrl: String? = null // The image URL of the notification
        internal set
    var ticker: String? = null // The ticker text
        internal set
    var showPlayButton: Boolean = false // If the notification should have the play button
        set
    var enabled: Boolean = false
        set
    var ongoing: Boolean = false // If the notification stays until the app removes it

    var timestamp: Long = 0 // The time of notification arrival
        internal set
    var consumedIntent: PendingIntent? = null // The PendingIntent sent when the notification is consumed
        set
    var dismissedIntent: PendingIntent? = null // The PendingIntent sent when the notification is dismissed
        set
    var expiredIntent: PendingIntent? = null // The PendingIntent sent when the notification expires
        set
    internal var expirationMillis: Long = 0 // The time (in ms) when this notification expires

    private val abTestRatioKey = "ratio"
    var actions = ArrayList<NotificationAction>()
        private set
    var osVersion: NotificationField = NotificationField.LOLLIPOP
        /**
         * From Android N on, the getter reports NOUGAT whatever was stored; the stored value only
         * counts on older versions.
         */
        set
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            NotificationField.NOUGAT
        else
            field
    var vibrate = false
        internal set

    /**
     * Order matters: attributes must be read before the titles and messages are resolved, and the
     * A/B test runs between the two, so a variant's title or message is the one resolved.
     */
    init {
        applyAttributes(notificationMap)
        applyAbTest(notificationMap)
        resolveTitle()
        resolveMessage()

        timestamp = Calendar.getInstance().timeInMillis

        // A missing or empty ticker falls back to the resolved message, which may itself be null.
        if (ticker.isNullOrEmpty()) ticker = localizedMessage
    }

    private fun resolveTitle() {
        val lang = Locale.getDefault().language
        // Portuguese gets no fallback, while English and Spanish fall back to the Portuguese text
        // when their own is missing.
        localizedTitle = if (lang == "pt") ptTitle
                         else if (lang == "es") (esTitle ?: ptTitle)
                         else (enTitle ?: ptTitle) // use English as default
    }

    private fun resolveMessage() {
        val lang = Locale.getDefault().language
        localizedMessage = if (lang == "pt") ptMessage
                           else if (lang == "es") (esMessage ?: ptMessage)
                           else (enMessage ?: ptMessage) // use English as default
    }

    private fun applyAttributes(payload: Map<String, *>) {
        for (attr in NotificationAttribute.values()) {
            val attrValue = payload[attr.key]
            // Non-string values are skipped, so a key present with any other type leaves the
            // attribute unset.
            if (attrValue is String)
                attr.setAttribute(this, attrValue)
        }
    }

    // Replaces each weight by its share of the total weight
    private fun normalizeWeights(list: Iterable<MutableMap<String, String>>, key: String) {
        val totalE = list.fold(0.0) { acc, i -> acc + (i[key]?.toDouble() ?: 0.0) }
        // Example: ratios 1 and 3 become 0.25 and 0.75. A zero total sets every weight to "0.0".
        list.forEach { it.put(key, if (totalE == 0.0) "0.0" else ((it[key]?.toDouble() ?: 0.0) / totalE).toString()) }
    }

    // Picks one of the A/B test variants at random by its ratio and applies its attributes
    private fun applyAbTest(payload: Map<String, String>) {
        payload[NotificationAttribute.AB_TEST.key]?.let {
            try {
                (GsonBuilder().create().fromJson(it, ArrayList::class.java) as ArrayList<MutableMap<String, String>>?)?.let { map ->
                    val validList = ArrayList<MutableMap<String, String>>()
                    // Only variants that carry a ratio take part in the draw.
                    map.forEach { m ->
                        m[abTestRatioKey]?.let {
                            validList.add(m)
                        }
                    }
                    normalizeWeights(validList, abTestRatioKey)

                    val rand = Math.random()
                    var acc = 0.0
                    // Cumulative draw: with weights 0.25 and 0.75, a rand below 0.25 picks the
                    // first and anything else the second. If all weights are zero, none is picked.
                    val chosenOne = validList.firstOrNull {
                        acc += (it[abTestRatioKey]?.toDouble() ?: 0.0)
                        acc > rand
                    }
                    chosenOne?.let {
                        // The variant reuses the same key names as the top-level payload, so its
                        // values overwrite the ones already applied.
                        applyAttributes(it)
                    }
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    enum class NotificationField { NOUGAT, LOLLIPOP }

    class NotificationAction {
        var label: String? = null
            internal set
        var iconRes: Int = 0
            internal set
        var intent: PendingIntent? = null
            internal set
    }

    internal fun setTargetVersionCode(value: Int?) { }
    internal fun setToast(value: String?) { }
    internal fun setTargetVersionName(value: String?) { }
    internal fun setAppIndexing(value: String?) { }
    internal fun setUrl(value: String?) { }
    internal fun setPtTitle(value: String?) { ptTitle = value }
    internal fun setEnTitle(value: String?) { enTitle = value }
    internal fun setEsTitle(value: String?) { esTitle = value }
    internal fun setPtMessage(value: String?) { ptMessage = value }
    internal fun setEnMessage(value: String?) { enMessage = value }
    internal fun setEsMessage(value: String?) { esMessage = value }
    internal fun setRtdnStatus(value: String?) { }
}
