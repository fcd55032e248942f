/*
 * Turns page, screen, progress and event calls into Firebase Analytics events whose meaning lies
 * entirely in the event name, built by logPageEvent as category_action_label. The constructor gets
 * the FirebaseAnalytics instance and sets a from_playstore user property from InstallerChecker.
 * logPurchaseMoney only sets a user property.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.core.InstallerChecker;

public class FirebaseTracker {
    private FirebaseAnalytics analytics;

    FirebaseTracker(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setUserProperty("from_playstore", String.valueOf(InstallerChecker.INSTANCE.isInstalledFromPlayStore(context)));
        }
    }

    private void logPageEvent(String label, String category, String action) {
        // A null label drops the event. An empty category falls back to page_view and an empty
        // action to page, while an empty label is left off, so logScreenOpen("shop") logs
        // open_page_shop. The bundle sent is always empty.
        if (label == null) return;
        if (category == null || category.isEmpty()) category = "page_view";
        if (action == null || action.isEmpty()) action = "page";
        Bundle bundle = new Bundle();
        String contentName = category + "_" + action;

        if (!label.isEmpty()) {
            contentName += "_" + label;
        }
        analytics.logEvent(contentName, bundle);

    }

    public void logPageView(String category, String action, String label, Long value) {
        // Example: label "level" with value 3 gives "level3", and label "3" with value 3 stays
        // "3". With a null value nothing is appended. The label must not be null.
        String valueText = value == null ? "" : value.toString();
        // the value is appended unless the label already equals it
        logPageEvent(label + (!label.equalsIgnoreCase(valueText) ? valueText : ""), category, action);
    }

    public void logProgress(String category, String action, String label, float progress, int value) {
        logPageEvent(label, category, action);
    }

    public void logScreenOpen(String screen) {
        logPageEvent(screen, "open", "");
    }

    public void logEventWithValue(String category, String action, String label) {
        logPageEvent(label, category, action);
    }

    public void logPurchaseMoney() {
        analytics.setUserProperty("purchase_with_money", "purchase");
    }
}
