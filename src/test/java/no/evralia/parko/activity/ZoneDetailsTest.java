/*
 * Tests the zone details screen reached from a zone suggestion on the start-parking screen. It
 * checks the zone's texts, the region polygons on the map, the camera fitted to them, and that
 * leaving the screen removes its GPS request. The intent recorded by the suggestion's info button
 * is used to build the details screen.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.zone.ZoneDetailsActivity;
import no.evralia.parko.views.input.ParkingZoneField;

@RunWith(RobolectricTestRunner.class)
public class ZoneDetailsTest {

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void suggestionInfoButtonShowsTheZoneWithItsRegions() throws Exception {
        TestSupport.signIn();
        StartParkingActivity start = Robolectric.buildActivity(StartParkingActivity.class).setup().get();
        ParkingZoneField zoneField = (ParkingZoneField) start.findViewById(R.id.start_parking_zone_field);
        // Typing opens the suggestions once the zones from /zones have arrived.
        TestSupport.waitFor("zone suggestions", () -> {
            // Clearing the field first makes each poll a fresh text change, so the suggestions are
            // asked for again until the zones have arrived.
            zoneField.setText("");
            zoneField.setText("3002");
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Zone 3002 must give exactly one suggestion row.
            return popup != null && popup.isShowing() && ((ListView) popup.getContentView()).getAdapter().getCount() == 1;
        });
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // getView builds the row for position 0, and clicking its info button starts the details
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zone_suggestion_item_info_button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();

        LocationManager locationManager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen is built, so the screen asks it for updates.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ZoneDetailsActivity> controller = Robolectric.buildActivity(ZoneDetailsActivity.class, intent).setup();
        ZoneDetailsActivity details = controller.get();
        assertEquals("Zone 3002", text(details, R.id.zone_details_title));
        assertEquals("Lokka", text(details, R.id.zone_details_name));
        assertEquals("24.00 NOK per hour", text(details, R.id.zone_details_zone_info));
        assertEquals("Mon-Sat 09-18", text(details, R.id.zone_details_other_info));
        GoogleMap map = ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.zone_details_map)).getMap();
        // A zone without holes, the common case: one polygon for each region.
        Polygon polygon = map.getPolygons().get(1);
        // Two regions give two polygons, and the one checked is the second.
        assertEquals(2, map.getPolygons().size());
        assertEquals(new LatLng(59.927, 10.755), polygon.getPoints().get(0));
        assertTrue(polygon.getHoles().isEmpty());
        // The camera is fitted to the zone after the first layout.
        LatLng target = map.getCameraPosition().target;
        // The camera centre is compared with a tolerance of 0.001 degrees.
        assertEquals(59.925, target.latitude, 0.001);
        assertEquals(10.76, target.longitude, 0.001);

        // Leaving the screen before any location fix stops the updates it asked for.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy();
        // Destroying the screen removes the request, so none is left.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private static String text(ZoneDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
