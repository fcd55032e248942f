/*
 * Fans the game's analytics calls out to two sinks built from the same context: a local
 * AnalyticsTracker and a FirebaseTracker. Events and screens go to both sinks. Ad progress and
 * money purchases go only to Firebase, and user properties only to the local tracker, which is
 * also what getTracker hands out.
 */
package br.com.fennenex.apalhetaperdida;

import android.content.Context;

import services.AnalyticsBase;
import app.core.AnalyticsTracker;

public class AnalyticsHub {

    private FirebaseTracker firebaseTracker;
    private AnalyticsTracker localTracker;

    AnalyticsHub(Context context) {
        localTracker = new AnalyticsTracker(context);
        firebaseTracker = new FirebaseTracker(context);
    }

    public AnalyticsBase getTracker() {
        return localTracker;
    }

    public void logEvent(String category, String action, String label, Long value) {
        localTracker.trackEvent(category, action, label, value);
        // The label must be non-null, since equalsIgnoreCase is called on it. A label equal to the
        // action, ignoring case, is blanked only for Firebase: action "tap" with label "Tap" logs
        // category_tap there, while the local tracker already received "Tap".
        if(label.equalsIgnoreCase(action)) {
            label = "";
        }
        firebaseTracker.logPageView(category, action, label, value);
    }

    public void logAdEvent(String category, String action, String label, float progress, int value) {
        firebaseTracker.logProgress(category, action, label, progress, value);
    }

    public void logScreen(String screen) {
        localTracker.trackPageView(screen);
        firebaseTracker.logScreenOpen(screen);
    }

    public void logPurchase(String category, String action, String label) {
        localTracker.trackPageView(category);
        firebaseTracker.logEventWithValue(category, action, label);
    }

    public void logPurchaseMoney() {
        firebaseTracker.logPurchaseMoney();
    }

    public void setUserProperty(String name, String value) {
        localTracker.logEvent(name, value);
    }
}
