package app.core;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.TimeZone;

import app.platform.TimeProvider;

/**
 * Android time source for TimeProvider.
 */
public class ClockSource implements TimeProvider {
    @Override
    public long elapsedRealtimeMillis() {
        // Monotonic time since boot, counting sleep; it does not follow wall-clock changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long utcTimeMillis() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        // Epoch millis; the time zone does not change this value.
        return calendar.getTimeInMillis();
    }
}
