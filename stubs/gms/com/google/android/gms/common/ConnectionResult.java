// Stand-in for the Google Play services class ConnectionResult, holding only the members Parko calls.
package com.google.android.gms.common;

public abstract class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    public abstract int getErrorCode();
}
