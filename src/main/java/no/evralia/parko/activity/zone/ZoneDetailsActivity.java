/*
 * Shows one parking zone passed in as a serialized ParkingZone extra. It fills the action bar
 * title and a text panel from the zone. It draws each region's outline, with its holes, as a
 * polygon on a Google map, then fits the camera to the bounds of those outlines. The order in
 * onCreate matters: readZoneExtra must run first because bind reads zone, and bind sets map before
 * getUserLocation checks it. When the first location fix arrives, the helper is stopped, the
 * user's position is added to the bounds and the camera moves again. A toggle button slides the
 * panel down or brings it back.
 */
package no.evralia.parko.activity.zone;

import android.annotation.TargetApi;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tortevio.aquarius.utils.DisplayUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Arrays;

import no.evralia.parko.R;
import no.evralia.parko.domain.LatLong;
import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.domain.ParkingZoneRegion;
import no.evralia.parko.domain.ParkingZoneRegionPolygon;
import no.evralia.parko.utils.DialogFactory;
import no.evralia.parko.utils.LocationHelper;
import no.evralia.parko.utils.LocationListener;

public class ZoneDetailsActivity extends ActionBarActivity implements LocationListener {

    /**
     * Callers must put a ParkingZone under this key, because bind dereferences zone with no null
     * check.
     */
    public static String EXTRA_ZONE = "EXTRA_ZONE";

    // Geographic center of Norway, used as the fallback map position
    public static final double NORWAY_LATITUDE_CENTER = 66.390361;
    public static final double NORWAY_LONGITUDE_CENTER = 14.407196;
    /**
     * Converted to pixels in createCameraUpdate, so the gap around the fitted bounds is the same
     * physical size on every screen density.
     */
    private static final int MAP_PADDING_IN_DP = 20;

    /**
     * Stays null when the Maps service gives no map; getUserLocation then never starts location
     * tracking.
     */
    private GoogleMap map;
    private ParkingZone zone;
    private View infoLayout;
    /**
     * Null until a bounds build succeeds; while it is null, createCameraUpdate falls back to the
     * Norway overview.
     */
    private LatLngBounds currentMapBounds;
    private LocationHelper locationHelper;
    /**
     * Set only by the first fix in onLocationChanged, and read by addUserLocation.
     */
    private Location currentUserLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readZoneExtra();
        setContentView(R.layout.zone_details);
        bind();
        // Must follow bind, because it starts the location helper only if bindMap produced a map.
        getUserLocation();
    }

    private void readZoneExtra() {
        zone = (ParkingZone) getIntent().getSerializableExtra(EXTRA_ZONE);
    }

    private void bind() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.zone_details_title_zone) + " " + zone.zoneId);
        bindToggleButton();
        bindInfoLayout();
        bindMap();
    }

    private void bindToggleButton() {
        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.zone_details_toggle_button);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 12 and later animate the panel's Y property; older versions shift it by
                // changing its top margin instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    toggleSlideAnimation((ToggleButton) view);
                } else {
                    moveView((ToggleButton) view);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void toggleSlideAnimation(ToggleButton toggleView) {
        boolean on = toggleView.isChecked();
        if (on) {
            // The offset is relative to the panel's current Y. For example, a panel at y=100 with
            // height 400 animates to 100 + 280 = 380.
            float yOffset = (float) (infoLayout.getY() + infoLayout.getHeight() * 0.7); // Percentage remaining to show
            infoLayout.animate().y(yOffset).setDuration(200);
        } else {
            // Continuing the example, unchecking moves the panel from 380 back to 380 - 280 = 100.
            float negativeYOffset = (float) (infoLayout.getY() - infoLayout.getHeight() * 0.7); // Move back up by the same amount
            infoLayout.animate().y(negativeYOffset).setDuration(200);
        }
    }

    private void moveView(ToggleButton toggleView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
        boolean on = toggleView.isChecked();
        if (on) {
            // The margin path pushes the panel further than the animated path. With a height of
            // 400, the top margin becomes 360, against 280 for the animation.
            params.setMargins(0, (int) (infoLayout.getHeight() * 0.9), 0, 0); // Percentage remaining to show
        } else {
            params.setMargins(0, 0, 0, 0); // Show fully again
        }
        // Setting the params again and requesting layout makes the changed margin take effect.
        infoLayout.setLayoutParams(params);
        infoLayout.requestLayout();
    }

    private void bindInfoLayout() {
        infoLayout = findViewById(R.id.zone_details_content_layout);

        TextView titleView = (TextView) findViewById(R.id.zone_details_title);
        titleView.setText(getString(R.string.zone_details_title_zone) + " " + zone.zoneId);

        TextView nameView = (TextView) findViewById(R.id.zone_details_name);
        nameView.setText(zone.name);

        TextView zoneInfo = (TextView) findViewById(R.id.zone_details_zone_info);
        zoneInfo.setText(zone.priceInformation);

        // A null or empty value hides the whole other-info row, label included, rather than
        // leaving it blank.
        if (!TextUtils.isEmpty(zone.otherInformation)) {
            TextView otherInfoView = (TextView) findViewById(R.id.zone_details_other_info);
            otherInfoView.setText(zone.otherInformation);
        } else {
            findViewById(R.id.zone_details_other_info_layout).setVisibility(View.GONE);
        }
    }

    private void getUserLocation() {
        if (map != null) {
            locationHelper = new LocationHelper(this, this);
            locationHelper.start();
        }
    }

    private void bindMap() {
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.zone_details_map);
        // A null map makes the code show an error dialog whose button finishes the activity, and
        // it skips all drawing.
        map = mapFragment.getMap();
        if (map == null) {
            DialogFactory.createErrorDialog(this, getString(R.string.google_maps_error), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).show();
        } else {
            map.getUiSettings().setZoomControlsEnabled(false);
            // Regions without an outline are skipped both here and in addRegions, so the camera
            // bounds cover only the polygons that are drawn.
            if (zone.regions != null) {
                for (ParkingZoneRegion region : zone.regions) {
                    if (region.outline == null) {
                        continue;
                    }
                    PolygonOptions options = createPolygon(region);
                    map.addPolygon(options);
                }
            }
            // newLatLngBounds needs a map view that has a size, so the camera move waits for the
            // first layout pass.
            spanRegions(mapFragment);
            map.setMyLocationEnabled(true); // Shows the user's location on the map
        }
    }


    private PolygonOptions createPolygon(ParkingZoneRegion region) {
        PolygonOptions options = new PolygonOptions();
        // The outer ring is added first, and addHoles then cuts each hole out of it.
        options.add(toGoogleMapLatLng(region.outline.coordinates));
        options.fillColor(getResources().getColor(R.color.red_transparent_30));
        options.strokeColor(getResources().getColor(R.color.map_stroke_color));
        options.strokeWidth(2);
        addHoles(region, options);
        return options;
    }

    private void spanRegions(final SupportMapFragment mapFragment) {
        updateCurrentLatLngBounds();
        ViewTreeObserver viewTreeObserver = mapFragment.getView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCamera();
                // The listener is removed after its first call, so this camera move happens once;
                // later moves come from onLocationChanged.
                mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void addHoles(ParkingZoneRegion region, PolygonOptions options) {
        // Iterates region.holes directly, so every region with an outline needs a holes array,
        // which may be empty.
        for (ParkingZoneRegionPolygon hole : region.holes) {
            options.addHole(Arrays.asList(toGoogleMapLatLng(hole.coordinates)));
        }
    }

    private void updateCamera() {
        CameraUpdate update = createCameraUpdate();
        map.moveCamera(update);
    }

    private CameraUpdate createCameraUpdate() {
        int padding = DisplayUtils.dpToPixels(getResources(), MAP_PADDING_IN_DP);
        // If bounds exist, the camera fits them with padding; otherwise it centres on Norway at
        // zoom level 4.
        return currentMapBounds != null ?
                CameraUpdateFactory.newLatLngBounds(currentMapBounds, padding) :
                CameraUpdateFactory.newLatLngZoom(new LatLng(NORWAY_LATITUDE_CENTER, NORWAY_LONGITUDE_CENTER), 4.0f);
    }

    private void updateCurrentLatLngBounds() {
        LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
        // The bounds grow to cover every outline point and, once known, the user's position. For
        // example, one zone outline plus a user a few streets away widens the frame so both show.
        addRegions(latLngBoundsBuilder);
        addUserLocation(latLngBoundsBuilder);
        try {
            // The field changes only when build succeeds, so after a failed build any earlier
            // bounds stay in use.
            currentMapBounds = latLngBoundsBuilder.build();
        } catch (IllegalStateException e) {
            // No user location and no zone outlines to build bounds from; keep the default overview.
        }
    }

    private void addUserLocation(LatLngBounds.Builder latLngBoundsBuilder) {
        if (currentUserLocation != null) {
            latLngBoundsBuilder.include(new LatLng(currentUserLocation.getLatitude(), currentUserLocation.getLongitude()));
        }
    }

    private void addRegions(LatLngBounds.Builder latLngBoundsBuilder) {
        if (zone.regions != null && zone.regions.length > 0) {
            for (ParkingZoneRegion region : zone.regions) {
                if (region.outline != null) {
                    LatLng[] coordinates = toGoogleMapLatLng(region.outline.coordinates);
                    for (LatLng latLng : coordinates) {
                        latLngBoundsBuilder.include(latLng);
                    }
                }
            }
        }
    }

    private LatLng[] toGoogleMapLatLng(LatLong[] coordinates) {
        // Maps coordinates one to one by index, lat to latitude and lon to longitude; an empty
        // input gives an empty array.
        LatLng[] gCoordinates = new LatLng[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            LatLong latLong = coordinates[i];
            LatLng latLng = new LatLng(latLong.lat, latLong.lon);
            gCoordinates[i] = latLng;
        }
        return gCoordinates;
    }

    @Override
    public void onLocationServicesDisabled() {
        // Do nothing.
    }

    @Override
    public void onLocationFailed() {
        // Do nothing.
    }

    @Override
    public void onLocationServicesUnavailable() {
        // Do nothing.
    }

    @Override
    public void onLocationChanged(Location location) {
        // We are only interested in one position.
        locationHelper.stop();
        // The user's position is stored before the bounds are recomputed, so addUserLocation
        // includes it and the camera frames both the zone and the user.
        currentUserLocation = location;
        updateCurrentLatLngBounds();
        updateCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper stops itself only on the first fix; a screen left before that stops it here.
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }
}
