// Stand-in for a crash reporter (Crashlytics' recordException): the exception is logged.
package com.errors.report;

import android.util.Log;

public class ExceptionReporter {
    public static void report(Throwable throwable) {
        Log.e("ExceptionReporter", "Non-fatal exception", throwable);
    }
}
