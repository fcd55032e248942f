/*
 * These are the calls the game makes to record analytics. getTracker hands out the AnalyticsBase
 * that takes raw events, and the event methods pass a category, an action and a label.
 */
package services;

/**
 * The game's analytics.
 */
public interface Analytics {
    AnalyticsBase getTracker();

    void setUserProperty(String key, String value);

    void logAdEvent(String category, String action, String label, float progress, int value);

    void logEvent(String category, String action, String label, Long value);

    void logScreen(String screen);

    void logPurchase(String category, String action, String label);

    void logPurchaseMoney();
}
