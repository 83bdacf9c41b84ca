// Stand-in for the Google Play services class LocationClient, holding only the members Parko calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands on the fixes of the platform's GPS and network providers, whichever are enabled when
 * updates are requested. Connecting always succeeds: onConnected follows on the main looper.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> platformListeners = new ArrayList<android.location.LocationListener>();
    private boolean connecting;
    private boolean connected;

    /**
     * The failure listener is ignored in this stub, so onConnectionFailed is never called, unlike
     * Play services, which reports failed connections through it.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect before this runs cancels the connection.
                if (connecting) {
                    connecting = false;
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        for (android.location.LocationListener platformListener : platformListeners) {
            locationManager.removeUpdates(platformListener);
        }
        platformListeners.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        platformListeners.add(platformListener);
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Only the request's smallest displacement is passed on, with a minimum time of 0,
                // unlike Play services, which also applies the request's interval and priority.
                locationManager.requestLocationUpdates(provider, 0, request.getSmallestDisplacement(), platformListener, Looper.getMainLooper());
            }
        }
    }
}
