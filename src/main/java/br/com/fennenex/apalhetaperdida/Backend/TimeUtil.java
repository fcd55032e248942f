package br.com.fennenex.apalhetaperdida.Backend;

import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

public final class TimeUtil {

    /**
     * Elapsed time is the clock's current value minus the handle's stored start value.
     */
    public static long getElapsedMillis(TimeInfo timerHandle) {
        TimeStamp clock = timerHandle.getMessage().getTransmitTimeStamp();
        timerHandle.computeDetails();

        return clock.getTime() - timerHandle.getOffset();
    }

}
