package com.tortevio.aquarius.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells whether the running build is a debug build, from the debuggable flag of the application.
 */
public class DebugHelper {

    public static boolean isDebugMode(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
