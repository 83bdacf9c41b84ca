/*
 * Shows parking facilities as markers on a Google map and frames the camera around them, taking
 * the user's position into account. The map is fetched once, when the view is first inflated. Each
 * updateFacilities call stores the list, resets the listeners and markers, and recenters. Position
 * fixes from LocationHelper and from the map's own location layer both end in onLocationChanged,
 * whose first fix recenters again. With a known position only facilities within 10 km are framed
 * together with it, falling back to the nearest facility if none is that close; without one every
 * facility with coordinates is framed.
 */
package no.evralia.parko.activity.facilities.facilities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortevio.aquarius.utils.DisplayUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.domain.ParkingFacility;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.LocationHelper;
import no.evralia.parko.utils.LocationListener;

public class ParkingFacilitiesMapFragment extends Fragment implements LocationListener {

    /**
     * Inclusive limit for isCloseToCurrentLocation; facilities farther away still get markers but
     * are left out of the camera frame.
     */
    private static final double ACCEPTABLE_SPAN_DISTANCE_IN_METERS = 10000d;
    private View inflatedView;

    private GoogleMap map;
    private List<ParkingFacility> facilities;
    private LocationHelper locationHelper;
    private TextView infoPanel;
    private Location currentLocation;
    private MarkerInfoViewAdapter markerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, so the map, info panel and
        // marker adapter are set up once per fragment instance.
        if (inflatedView != null) {
            return inflatedView;
        }
        inflatedView = inflater.inflate(R.layout.parking_facilities_map_fragment, null);
        infoPanel = (TextView) inflatedView.findViewById(R.id.facilities_info_panel);
        markerAdapter = new MarkerInfoViewAdapter(getActivity());
        setGoogleMap();
        return inflatedView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The waiting message stays until the first fix hides it in onLocationChanged or a failure
        // callback replaces it with an error.
        setInfoPanel(getString(R.string.find_my_car_waiting_for_position), R.color.parko_black_transparent_75);
        locationHelper = new LocationHelper(getActivity(), this);
        locationHelper.start();
    }

    private void setGoogleMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.facilities_map);
        // When no map is obtained, initMap shows an error dialog whose button finishes the
        // activity instead of drawing.
        map = mapFragment.getMap();
    }

    private void setInfoPanel(String message, int backgroundColor) {
        infoPanel.setVisibility(View.VISIBLE);
        infoPanel.setText(message);
        infoPanel.setBackgroundResource(backgroundColor);
    }

    public void updateFacilities(List<ParkingFacility> detailedParkingFacilities) {
        // The list is kept so a later position fix can reframe the camera around it.
        facilities = detailedParkingFacilities;
        initMap();
    }

    private void initMap() {
        if (map != null) {
            // zoom center on Norway temporarily while facilities are being added
            CameraUpdate latLngMove = CameraUpdateFactory.newLatLngZoom(new LatLng(66.390361, 14.407196), 3);
            map.moveCamera(latLngMove);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return true; // consume event, don't move the map
                }
            });
            map.setInfoWindowAdapter(markerAdapter);
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Intent intent = ParkingFacilityActivity.createLaunchIntent(getActivity(),
                            markerAdapter.getFacility(marker));
                    getActivity().startActivity(intent);
                }
            });
            // Fixes from the map's own location layer go through the same handler as
            // LocationHelper's.
            map.setMyLocationEnabled(true);
            map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    onLocationChanged(location);
                }
            });
            // Markers go in before centering, but centering reads the stored list, not the
            // markers.
            addMarkers();
            centerOnFacilities();
        } else {
            DialogFactory.createErrorDialog(getActivity(),
                    getString(R.string.find_my_car_error_map_unavailable),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    });
        }
    }

    private void addMarkers() {
        // The adapter's marker-to-facility data and the map's markers are both cleared first, so a
        // refresh does not stack duplicates; facilities without coordinates get no marker.
        markerAdapter.clear();
        map.clear();
        for (ParkingFacility facility : facilities) {
            if (facility.hasLatLng()) {
                Bitmap bitmap = new MarkerIconFactory(getActivity(), facility).makeIcon();
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(facility.getLatLng())
                        .snippet(facility.name)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                Marker marker = map.addMarker(markerOptions);
                markerAdapter.addMarkerData(marker, facility);
            }
        }
    }

    private void centerOnFacilities() {
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
        // The count includes the position and any fallback facility, not just facilities; at zero
        // there is nothing to frame and the camera stays where it is.
        int numberOfPins = fillLatLngBuilder(latLngBuilder);

        if (numberOfPins > 0) {
            LatLngBounds bounds = latLngBuilder.build();
            CameraUpdate cameraUpdate;
            if (numberOfPins == 1) {
                // a single location has no span for newLatLngBounds, so zoom to
                // a fixed level and center on the pin instead
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 13.5f);
            } else {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Fits the bounds into the full screen size with 75 dp of padding.
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels,
                        DisplayUtils.dpToPixels(getResources(), 75));
            }
            map.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The zoom cap runs only after the framing animation finishes; onCancel does
                    // nothing, so an interrupted animation leaves the zoom as it is.
                    zoomOutToMax();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Do this to prevent the map zooming in beyond building level when centering on an area with lots of POIs close
     * together.
     */
    private void zoomOutToMax() {
        // Example: a frame ending at zoom 19.5 is animated back to 18, while at 15 it animates to
        // the same zoom and nothing visibly changes.
        float zoom = map.getCameraPosition().zoom;

        if (zoom > 18) {
            zoom = 18;
        }

        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    private int fillLatLngBuilder(LatLngBounds.Builder latLngBuilder) {
        // builderSize counts every point added; validFacilities counts only facilities in range
        // and decides whether the closest-facility fallback is needed.
        int builderSize = 0;
        int validFacilities = 0;
        if (facilities != null) {
            for (ParkingFacility facility : facilities) {
                if (shouldBeDisplayed(facility)) {
                    latLngBuilder.include(facility.getLatLng());
                    validFacilities++;
                    builderSize++;
                }
            }
        }

        // For situations where we don't have any valid facilities close to current
        // location. So that we can then at least zoom in on the closest facility.
        if (currentLocation != null) {
            latLngBuilder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            builderSize++;

            // Trace: the position is known and three facilities are all over 10 km away, so
            // validFacilities is 0; the position and the nearest facility are added and the count
            // is 2, giving a bounds frame. If no facility has coordinates, the count is 1 and the
            // camera zooms to 13.5 on the position.
            if ((validFacilities == 0) && (facilities != null) && (!facilities.isEmpty())) {
                LatLng closestFacility = getClosestFacilityLatLng(facilities);
                if (closestFacility != null) {
                    latLngBuilder.include(closestFacility);
                    builderSize++;
                }
            }
        }
        return builderSize;
    }

    private LatLng getClosestFacilityLatLng(List<ParkingFacility> facilities) {
        // Keeps the nearest facility with coordinates and returns null when none has any; it needs
        // currentLocation, which fillLatLngBuilder has checked before calling.
        LatLng closest = null;
        for (ParkingFacility facility : facilities) {
            if (facility.hasLatLng()) {
                closest = returnClosestToCurrent(closest, facility.getLatLng());
            }
        }
        return closest;
    }

    private LatLng returnClosestToCurrent(LatLng oldLatLng, LatLng newLatLng) {
        // The strict comparison keeps the earlier point on a tie, so the first of equally distant
        // facilities wins.
        if ((oldLatLng == null) || (getDistanceToCurrent(newLatLng) < getDistanceToCurrent(oldLatLng))) {
            return newLatLng;
        } else {
            return oldLatLng;
        }
    }

    private double getDistanceToCurrent(LatLng latLng) {
        return distFrom(currentLocation.getLatitude(), currentLocation.getLongitude(), latLng.latitude, latLng.longitude);
    }

    /**
     * @return distance in meters
     */
    private double distFrom(double lat1, double lng1, double lat2, double lng2) {
        // Location.distanceTo returns the distance in meters; the provider names only label the
        // two objects.
        Location lA = new Location("A");
        lA.setLatitude(lat1);
        lA.setLongitude(lng1);
        Location lB = new Location("B");
        lB.setLatitude(lat2);
        lB.setLongitude(lng2);
        return lA.distanceTo(lB);
    }

    private boolean shouldBeDisplayed(ParkingFacility facility) {
        // We want to display all facilities we have if for some reasons
        // we don't have the current location. Or if we have the location and the facility is close
        // to that location
        return facility.hasLatLng() && ((currentLocation == null) || isCloseToCurrentLocation(facility.getLatLng()));
    }

    private boolean isCloseToCurrentLocation(LatLng latLng) {
        //In meters.
        return distFrom(latLng.latitude, latLng.longitude,
                currentLocation.getLatitude(), currentLocation.getLongitude()) <= ACCEPTABLE_SPAN_DISTANCE_IN_METERS;
    }

    @Override
    public void onLocationServicesDisabled() {
        // Each failure callback stops LocationHelper's updates and shows the red error panel.
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_location_disabled));
    }

    private void setInfoPanelError(String message) {
        setInfoPanel(message, R.color.parko_red_light_transparent_75);
    }

    @Override
    public void onLocationFailed() {
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_error_can_not_find_location));
    }

    @Override
    public void onLocationServicesUnavailable() {
        locationHelper.stop();
        setInfoPanelError(getString(R.string.find_my_car_location_unavailable));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix recenters the camera, and only when the map is available; later fixes
        // update the stored location without moving it. If the first fix arrives before any
        // facilities, the frame holds just the location, which gives one pin and a zoom of 13.5.
        boolean wasWithoutLocation = currentLocation == null;
        // Any waiting or error panel is hidden on every fix.
        infoPanel.setVisibility(View.GONE);
        currentLocation = location;
        if (wasWithoutLocation && map != null) {
            centerOnFacilities();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates stop while paused and start again in onResume.
        locationHelper.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationHelper.start();
    }
}
