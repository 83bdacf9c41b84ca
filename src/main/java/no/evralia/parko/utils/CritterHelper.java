package no.evralia.parko.utils;

import android.content.Context;

/**
 * Crash-report start-up. Stands in for the crash-reporting service: an uncaught crash is written
 * to the log with its stack trace and then handed on to the handler that was there before, so the
 * app still stops as usual.
 */
public class CritterHelper {
    private static boolean initialized;

    public static synchronized void initCritter(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                ParkoLog.LOG.e("Crash in " + packageName + " on thread " + thread.getName(), throwable);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
