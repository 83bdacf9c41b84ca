/*
 * Adds failure and disabled-service callbacks to location updates.
 */
package no.evralia.parko.utils;

public interface LocationListener extends com.google.android.gms.location.LocationListener {
    void onLocationFailed();
    void onLocationServicesDisabled();
    void onLocationServicesUnavailable();
}
