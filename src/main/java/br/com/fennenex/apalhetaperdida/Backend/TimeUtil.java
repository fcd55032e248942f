package br.com.fennenex.apalhetaperdida.Backend;

import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;

public final class TimeUtil {

    /**
     * The server's transmit time less the clock offset that computeDetails works out; TimeManager
     * keeps it as the network clock.
     */
    public static long getNetworkTimeMillis(TimeInfo timerHandle) {
        TimeStamp clock = timerHandle.getMessage().getTransmitTimeStamp();
        timerHandle.computeDetails();

        return clock.getTime() - timerHandle.getOffset();
    }

}
