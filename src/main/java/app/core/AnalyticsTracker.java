/*
 * Sends page views and named values to Firebase Analytics, fetching the FirebaseAnalytics instance
 * from the constructor's context on every call.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import services.AnalyticsBase;

public class AnalyticsTracker extends AnalyticsBase {

    private Context context;

    public AnalyticsTracker(Context ctx) {
        this.context = ctx;
    }

    public void trackPageView(String page) {
        Bundle params = new Bundle();
        // The page name is stored under the same key as the event name, page_view.
        params.putString("page_view", page);
        FirebaseAnalytics.getInstance(this.context).logEvent("page_view", params);
    }

    @Override
    public void trackEvent(String category, String action, String label, Long value) {

    }

    public void logEvent(String name, String message) {
        // Stores the pair as a Firebase user property, not as a logged event.
        FirebaseAnalytics.getInstance(this.context).setUserProperty(name, message);
    }
}
