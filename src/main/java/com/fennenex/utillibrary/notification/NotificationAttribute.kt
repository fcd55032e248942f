/*
 * Maps each payload key to the NotificationPayload field it fills.
 * NotificationPayload.applyAttributes walks the constants in declaration order, looks up each key
 * in the payload map and calls that constant's setAttribute only when the value is a String. The
 * A/B test pass calls applyAttributes again with the chosen variant's map, so a variant's values
 * overwrite those set earlier. TARGET_VERSION_CODE and EXPIRATION_DATE skip values they cannot
 * read and leave the field as it was.
 */
package com.fennenex.utillibrary.notification

import android.text.TextUtils
import android.util.Log
import java.util.concurrent.TimeUnit

/**
 * The set of possible attributes allowed in the payload received.
 *
 * @param key [String] linked to this attribute in notification payload.
 */
enum class NotificationAttribute(internal val key: String) {
    TAG("tag") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.tag = value }
    },
    TITLE("title") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setPtTitle(value) }
    },
    TITLE_EN("title_en") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setEnTitle(value) }
    },
    TITLE_ES("title_es") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setEsTitle(value) }
    },
    MESSAGE("message") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setPtMessage(value) }
    },
    MESSAGE_EN("message_en") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setEnMessage(value) }
    },
    MESSAGE_ES("message_es") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setEsMessage(value) }
    },
    TICKER("ticker") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.ticker = value }
    },
    IMAGE_URL("image") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.imageUrl = value }
    },
    SHOW_PLAY_BUTTON("btPlay") {
        // toBoolean is true only for "true" in any letter case, so any other text, such as "yes"
        // or "1", sets false rather than leaving the field unchanged.
        override fun setAttribute(notification: NotificationPayload, value: String) {
            notification.showPlayButton = value.toBoolean()
        }
    },
    VIBRATE("vibrate") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            notification.vibrate = value.toBoolean()
        }
    },
    TOAST("toast") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setToast(value) }
    },
    TARGET_VERSION_CODE("target_version") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            try {
                // Text that is not a number, or that is too large for an Int, throws and is only
                // logged.
                val n = value.toInt()
                // Zero and negatives parse but are dropped, so "0" or "-3" leaves the target
                // unset.
                if (n > 0) { notification.setTargetVersionCode(n) }
            } catch (e: Exception) {
                Log.w(NotificationAttribute::class.java.simpleName, "Could not set target version for input '$value'")
            }
        }
    },
    TARGET_VERSION_NAME("target_version_name") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            notification.setTargetVersionName(value)
        }
    },
    APPINDEXING("appindexing") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            notification.setAppIndexing(value)
        }
    },
    URL("url") {
        override fun setAttribute(notification: NotificationPayload, value: String) { notification.setUrl(value) }
    },
    AB_TEST("teste_ab") {
        // Empty on purpose: applyAttributes still calls this with the raw JSON, but
        // NotificationPayload.applyAbTest reads that JSON separately.
        override fun setAttribute(notification: NotificationPayload, value: String) { }
    },
    EXPIRATION_DATE("expiration_date") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            // isDigitsOnly rejects signs and decimals, so "-5" or "1.5" are skipped.
            if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                val duration: Long = value.toLong()
                // The value is read as seconds, so "3600" gives 3600000 ms.
                notification.expirationMillis = TimeUnit.SECONDS.toMillis(duration)
            }
        }
    },
    RTDN_STATUS("rtdn") {
        override fun setAttribute(notification: NotificationPayload, value: String) {
            notification.setRtdnStatus(value)
        }
    };
    /**
     * Receives only non-null String values, because applyAttributes filters out everything else.
     */
    internal abstract fun setAttribute(notification: NotificationPayload, value: String)
}
