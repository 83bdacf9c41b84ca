// Stand-in for the Google Play services class Marker, holding only the members Parko calls.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * A marker on one GoogleMap. The map hands this same object to its listeners.
 */
public class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
