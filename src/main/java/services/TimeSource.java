/*
 * Gives two readings as long values: elapsed real time and UTC time.
 */
package services;

/**
 * The platform's clocks.
 */
public interface TimeSource {
    long elapsedRealtimeMillis();

    long utcTimeMillis();
}
