// Stand-in for the Google Play services class CameraUpdate, holding only the members Parko calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: a new target, a new zoom, or bounds to fit. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {
    static final float MIN_ZOOM = 2;
    static final float MAX_ZOOM = 21;
    // Web Mercator: at zoom z the world is 256 dp * 2^z wide.
    private static final int TILE_SIZE_IN_DP = 256;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int width, int height, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this move, on a map of the given size in pixels. A width or height of 0 in
     * the update means the map's own size.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
        if (bounds != null) {
            int fitWidth = (width > 0 ? width : mapWidth) - 2 * padding;
            int fitHeight = (height > 0 ? height : mapHeight) - 2 * padding;
            return new CameraPosition(bounds.getCenter(), clamp(zoomToFit(fitWidth, fitHeight, density)));
        }
        return new CameraPosition(target != null ? target : current.target, clamp(zoom != null ? zoom : current.zoom));
    }

    private float zoomToFit(int fitWidth, int fitHeight, float density) {
        double worldAtZoomZero = TILE_SIZE_IN_DP * density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = log2(Math.max(1, fitWidth) / (worldAtZoomZero * lngFraction));
        double zoomY = log2(Math.max(1, fitHeight) / (worldAtZoomZero * latFraction));
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
