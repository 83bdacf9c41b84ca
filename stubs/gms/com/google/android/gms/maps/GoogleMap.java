// Stand-in for the Google Play services class GoogleMap, holding only the members Parko calls.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polygons and camera it is given. In the map's view each marker is an
 * ImageView tagged with its Marker (a click on it is a tap on the marker), and the info window
 * shown is the last child (a click on it is a tap on the window). With my location enabled and a
 * listener set, the device's location fixes reach the listener.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private FrameLayout view;
    private View infoWindow;
    private boolean myLocationEnabled;
    private LocationClient myLocationClient;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    void attach(FrameLayout view) {
        this.view = view;
        updateMyLocation();
    }

    void detach() {
        this.view = null;
        updateMyLocation();
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Before the first layout the map is taken to fill the screen.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        cameraPosition = update.apply(cameraPosition, width, height, metrics.density);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        ImageView markerView = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            options.getIcon().showIn(markerView);
        }
        markerView.setTag(marker);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless the listener consumes the tap, the camera centres on the marker and its
                // info window opens.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(markerView, ownSize());
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        infoWindow = null;
        view.removeAllViews();
    }

    /**
     * Called by Marker.showInfoWindow. The adapter's window, else its contents, else the snippet.
     */
    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            TextView snippet = new TextView(view.getContext());
            snippet.setText(marker.getSnippet());
            window = snippet;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.removeView(infoWindow);
        infoWindow = window;
        view.addView(window, ownSize());
    }

    /** Markers and the info window show at their own size, not over the whole map. */
    private static FrameLayout.LayoutParams ownSize() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        updateMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.onMyLocationChangeListener = listener;
        updateMyLocation();
    }

    /**
     * Follows the device's location while my location is enabled, someone listens and the map has
     * a view.
     */
    private void updateMyLocation() {
        boolean wanted = myLocationEnabled && onMyLocationChangeListener != null && view != null;
        if (wanted && myLocationClient == null) {
            myLocationClient = new LocationClient(view.getContext(), new MyLocationLayer(), null);
            myLocationClient.connect();
        } else if (!wanted && myLocationClient != null) {
            myLocationClient.disconnect();
            myLocationClient = null;
        }
    }

    private class MyLocationLayer implements GooglePlayServicesClient.ConnectionCallbacks, LocationListener {
        @Override
        public void onConnected(Bundle connectionHint) {
            myLocationClient.requestLocationUpdates(new LocationRequest(), this);
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    }
}
