/*
 * Wraps the Google Play Services location client so that a caller's LocationListener gets fixes
 * and failure signals. start arms a 20-second timeout, tells the listener if both the GPS and
 * network providers are off, then connects; onConnected asks for updates with a 10-metre smallest
 * displacement. Each update is passed on, cancels the timeout and is kept in lastLocation, which
 * the timeout checks before reporting onLocationFailed. Connection failures are split into
 * "services unavailable" and plain failure, and stop disconnects, clears the last fix and removes
 * the pending timeout.
 */
package no.evralia.parko.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.tortevio.aquarius.utils.log.AquariusLog;
import com.tortevio.aquarius.utils.log.LogBase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * The helper registers itself as its own connection, failure and location callback, so all client
 * events come back to this object.
 */
public class LocationHelper implements com.google.android.gms.location.LocationListener, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    private LocationClient locationClient;
    private final LogBase logger;
    private final LocationListener listener;
    /**
     * Null until the first fix after start; stop resets it so the next timeout judges only fixes
     * from the new session.
     */
    private Location lastLocation;
    /**
     * 20000 ms, so a session with no fix after 20 seconds is reported as failed.
     */
    private static final int TIMEOUT_IN_MS = 20000;
    /**
     * Updates are only delivered after the device has moved at least 10 metres since the last one.
     */
    private static final int MIN_DISPLACEMENT_IN_METERS = 10;
    /**
     * new Handler() binds to the calling thread's Looper, so start must run on a thread that has
     * one, normally the main thread.
     */
    private Handler timeoutHandler;
    private LocationManager locationManager;

    public LocationHelper(Context context, LocationListener listener) {
        this.listener = listener;
        createLocationManager(context);
        createLocationClient(context);
        this.logger = new AquariusLog();
    }

    private void createLocationManager(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void createLocationClient(Context context) {
        this.locationClient = new LocationClient(context, this, this);
    }

    public void start() {
        fireTimeoutCall();
        logger.d("Starting location services");
        // The listener is told, but the client still connects and the timeout stays armed.
        if (servicesAreDisabled()) {
            listener.onLocationServicesDisabled();
            logger.d("Location not available");
        }
        locationClient.connect();
    }

    private boolean servicesAreDisabled() {
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // True only when both providers are off; either one on counts as available.
        return !gps_enabled && !network_enabled;
    }

    public void stop() {
        logger.d("Stopping location services");
        locationClient.disconnect();
        lastLocation = null;
        stopTimeoutCallback();
    }

    private void stopTimeoutCallback() {
        // A null token removes every callback and message posted to this handler, which here is
        // just the pending timeout.
        if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.d(String.format("Received new location: %f,%f", location.getLatitude(), location.getLongitude()));
        listener.onLocationChanged(location);
        // A fix has arrived, so the pending timeout must not report failure.
        stopTimeoutCallback();
        lastLocation = location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        logger.d("onConnected");
        // Updates can only be requested once connected; passing this routes them to
        // onLocationChanged above.
        locationClient.requestLocationUpdates(createLocationRequest(), this);
    }

    private void fireTimeoutCall() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the client is neither connected nor connecting, for example after a failed
                // connection that was already reported, no second failure is sent.
                if (locationClient.isConnected() || locationClient.isConnecting()) {
                    alertListenerIfNoLocation();
                }
            }
        }, TIMEOUT_IN_MS);
    }

    private void alertListenerIfNoLocation() {
        if (lastLocation == null) listener.onLocationFailed();
    }

    private LocationRequest createLocationRequest() {
        LocationRequest request = new LocationRequest();
        request.setSmallestDisplacement(MIN_DISPLACEMENT_IN_METERS);
        return request;
    }

    @Override
    public void onDisconnected() {
        logger.d("onDisconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        logger.d("onConnectionFailed");
        // Missing, disabled, invalid or outdated Play Services count as unavailable; any other
        // error code, or a null result, counts as a plain failure.
        if (isServiceUnavailableError(connectionResult)) {
            listener.onLocationServicesUnavailable();
        } else {
            listener.onLocationFailed();
        }
    }

    private boolean isServiceUnavailableError(ConnectionResult connectionResult) {
        return connectionResult != null &&
                (connectionResult.getErrorCode() == ConnectionResult.SERVICE_DISABLED ||
                        connectionResult.getErrorCode() == ConnectionResult.SERVICE_INVALID ||
                        connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING  ||
                        connectionResult.getErrorCode() == ConnectionResult.SERVICE_DISABLED ||
                        connectionResult.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
    }
}
