package com.tortevio.aquarius.utils.log;

import android.util.Log;

/**
 * Writes to the Android log under the tag that the subclass gives.
 */
public abstract class LogBase {

    public abstract String getLogTag();

    public void v(String message) {
        Log.v(getLogTag(), message);
    }

    public void d(String message) {
        Log.d(getLogTag(), message);
    }

    public void w(String message) {
        Log.w(getLogTag(), message);
    }

    public void e(String message) {
        Log.e(getLogTag(), message);
    }

    public void e(String message, Throwable throwable) {
        Log.e(getLogTag(), message, throwable);
    }
}
