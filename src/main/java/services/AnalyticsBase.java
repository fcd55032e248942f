/*
 * value is a boxed Long, so a subclass may receive null for it.
 */
package services;

/**
 * A tracker that receives the game's events.
 */
public abstract class AnalyticsBase {
    public abstract void trackEvent(String category, String action, String label, Long value);
}
