/*
 * scheduleAlarm takes a title, a time in milliseconds and an id. cancelNotification takes an id,
 * and cancelAlarms takes none.
 */
package services;

/**
 * Local notifications scheduled by the platform.
 */
public interface ReviewService {
    void cancelAlarms();

    void scheduleAlarm(String notificationTitle, long timeInMillis, int id);

    void cancelNotification(int id);
}
