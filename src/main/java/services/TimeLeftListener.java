/*
 * Called with the remaining milliseconds each time the countdown reports.
 */
package services;

/**
 * Told of the time left on a countdown, in milliseconds.
 */
public interface TimeLeftListener {
    void onTimeUpdate(long time);
}
