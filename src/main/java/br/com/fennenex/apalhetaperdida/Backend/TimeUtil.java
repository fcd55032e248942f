package br.com.fennenex.apalhetaperdida.Backend;

import java.text.DecimalFormat;

public final class TimeUtil {

    static {
        new DecimalFormat("0.00");
    }

    /**
     * Elapsed time is the clock's current value minus the handle's stored start value.
     */
    public static long getElapsedMillis(s6.d_2 timerHandle) {
        s6.e_2 clock = timerHandle.b().c();
        timerHandle.a();

        return clock.p() - timerHandle.c();
    }

}
