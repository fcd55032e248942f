/*
 * Supplies TimeSource with two clocks: a monotonic millisecond count since boot from SystemClock,
 * and current epoch milliseconds read through a UTC Calendar.
 */
package app.core;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import services.TimeSource;

/**
 * Android time source for TimeSource.
 */
public class ClockSource implements TimeSource {
    @Override
    public long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long utcTimeMillis() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        return calendar.getTimeInMillis();
    }
}
