/*
 * Keeps the difference between server and device clocks and applies it to the current time or to
 * given timestamps only when its magnitude exceeds three minutes. Smaller offsets leave device
 * time unchanged.
 */
package com.nornera.android.core.util.time;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Time implementation that synchronizes device time with server
 */
public class TimeProviderImpl implements TimeProvider
{
    /**
     * Equal to 180000 ms; offsets at or below this magnitude are not applied.
     */
    private static final long maxTimeOffset = TimeUnit.MINUTES.toMillis(3);
    /**
     * Zero until setTimeInterval is called, so device time is used.
     */
    private long timeOffset;

    /** @inheritDoc */
    @Override
    public void setTimeInterval(long serverTime, long clientTime)
    {
        if(clientTime <= 0 || serverTime <= 0)
        {
            // A non-positive input sets the offset to exactly the threshold, which is then not
            // applied.
            timeOffset = maxTimeOffset;
        }
        else
        {
            // For example, server 1000000 and client 700000 give 300000 ms, which is above 180000
            // and so is applied.
            timeOffset = serverTime - clientTime;
        }
    }

    /** @inheritDoc */
    @Override
    public long currentTimeMillis()
    {
        long returnTime;
        // At exactly 180000 ms the device time is returned unchanged.
        if(Math.abs(timeOffset) <= maxTimeOffset)
        {
            returnTime = System.currentTimeMillis();
        }
        else
        {
            returnTime = System.currentTimeMillis() + timeOffset;
        }
        return returnTime;
    }

    /** @inheritDoc */
    @Override
    public long getRealTimeMillis(long timestamp)
    {
        long returnTime;
        if(Math.abs(timeOffset) > maxTimeOffset)
        {
            returnTime = timestamp + timeOffset;
        }
        else
        {
            returnTime = timestamp;
        }
        return returnTime;
    }

    /** @inheritDoc */
    @Override
    public String getTimeZone()
    {
        return TimeZone.getDefault().getID();
    }


}
