// Stand-in for the Google Play services class Polygon, holding only the members Parko calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A polygon on a GoogleMap, as its options drew it.
 */
public class Polygon {
    private final PolygonOptions options;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public List<List<LatLng>> getHoles() {
        return options.getHoles();
    }
}
