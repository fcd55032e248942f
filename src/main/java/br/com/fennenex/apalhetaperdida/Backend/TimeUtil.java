package br.com.fennenex.apalhetaperdida.Backend;

import java.text.DecimalFormat;

import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

public final class TimeUtil {

    static {
        new DecimalFormat("0.00");
    }

    /**
     * Elapsed time is the clock's current value minus the handle's stored start value.
     */
    public static long getElapsedMillis(TimeInfo timerHandle) {
        TimeStamp clock = timerHandle.getMessage().getTransmitTimeStamp();
        timerHandle.computeDetails();

        return clock.getTime() - timerHandle.getOffset();
    }

}
