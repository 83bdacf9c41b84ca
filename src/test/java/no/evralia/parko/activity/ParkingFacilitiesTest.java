/*
 * Robolectric tests of the parking facilities list and map, run against a backend started once per
 * class. The first test waits for three facilities, flips between list and map, refreshes, and
 * opens a facility from a list row and from a marker's info window, then checks both detail
 * screens. Further tests hold back the app's background loads while a screen is paused and
 * resumed, check a recycled row under a fixed BackendServer clock, and check the facilities tab of
 * the main screen. The map helpers reach the SupportMapFragment nested two fragment levels below
 * the facilities fragment.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.facilities.facilities.ParkingFacilitiesActivity;
import no.evralia.parko.activity.facilities.facilities.ParkingFacilitiesFragment;
import no.evralia.parko.activity.facilities.facilities.ParkingFacilityActivity;
import no.evralia.parko.activity.main.MainActivity;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingFacilitiesTest {

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void listsAndMapsFacilitiesFlipsRefreshesAndOpensOne() {
        ParkingFacilitiesActivity activity = Robolectric.buildActivity(ParkingFacilitiesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.parking_facilities_list_fragment_list);
        GoogleMap map = map(activity);
        // Both the list and the map are filled from one load; the test waits until each holds all
        // three facilities.
        TestSupport.waitFor("facilities", () -> list.getAdapter().getCount() == 3 && map.getMarkers().size() == 3);
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.facilities_view_flipper);
        assertEquals(View.VISIBLE, flipper.getVisibility());

        // The flip item toggles the flipper between child 0 and child 1.
        shadowOf(activity).clickMenuItem(R.id.parking_facilities_flip);
        assertEquals(1, flipper.getDisplayedChild());
        shadowOf(activity).clickMenuItem(R.id.parking_facilities_flip);
        assertEquals(0, flipper.getDisplayedChild());

        shadowOf(activity).clickMenuItem(R.id.parking_facilities_refresh);
        // Refreshing hides the flipper while the load runs and shows it again when the load is
        // done, with the markers rebuilt to three.
        assertEquals(View.GONE, flipper.getVisibility());
        TestSupport.waitFor("refresh", () -> flipper.getVisibility() == View.VISIBLE);
        assertEquals(3, map.getMarkers().size());

        // A row and a marker's info window both open the facility.
        list.performItemClick(null, 1, 1);
        Intent fromRow = shadowOf(activity).getNextStartedActivity();
        ViewGroup mapView = (ViewGroup) mapFragment(activity).getView();
        // Clicks the marker view whose tag is the first marker, which shows its info window as the
        // map view's last child.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() == map.getMarkers().get(0)) {
                mapView.getChildAt(i).performClick();
            }
        }
        // Clicking that info window must open the facility details screen.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        Intent fromMarker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ParkingFacilityActivity.class.getName(), fromMarker.getComponent().getClassName());

        ParkingFacilityActivity details = Robolectric.buildActivity(ParkingFacilityActivity.class, fromRow).setup().get();
        // Row 1 opens the second facility; its name and address come from the backend data.
        assertEquals("Lokka Garasje", ((TextView) details.findViewById(R.id.facility_details_name)).getText().toString());
        assertEquals("Torggata 20", ((TextView) details.findViewById(R.id.facility_details_address)).getText().toString());
        ImageView image = (ImageView) details.findViewById(R.id.facility_details_header_image);
        // The header image loads in the background and becomes visible when its bitmap is set.
        TestSupport.waitFor("image", () -> image.getVisibility() == View.VISIBLE);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        // The marker click opened the first facility.
        ParkingFacilityActivity first = Robolectric.buildActivity(ParkingFacilityActivity.class, fromMarker).setup().get();
        assertEquals("Sentrum P-hus", ((TextView) first.findViewById(R.id.facility_details_name)).getText().toString());
    }

    @Test
    public void loadsWhenTheUserLeavesWhileLoadingAndReturns() {
        // The facilities must still load after the screen is left and resumed while its load was
        // held back.
        ParkingFacilitiesActivity activity = leaveAndReturnWhileLoading(Robolectric.buildActivity(ParkingFacilitiesActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.parking_facilities_list_fragment_list);
        TestSupport.waitFor("facilities", () -> list.getAdapter().getCount() == 3
                && activity.findViewById(R.id.facilities_view_flipper).getVisibility() == View.VISIBLE);

        list.performItemClick(null, 1, 1);
        // The details screen goes through the same leave-and-return and must still show its image.
        ParkingFacilityActivity details = leaveAndReturnWhileLoading(
                Robolectric.buildActivity(ParkingFacilityActivity.class, shadowOf(activity).getNextStartedActivity()));
        ImageView image = (ImageView) details.findViewById(R.id.facility_details_header_image);
        TestSupport.waitFor("image", () -> image.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRecycledRowShowsNoTrendForAFullFacility() {
        // At 10:30 on the stand-in's daily wave Sentrum P-hus is nearly full (trend HIGH) and
        // Havna Parkering is full (notification).
        BackendServer.useClock(() -> 630 * 60000L);
        try {
            ParkingFacilitiesActivity activity = Robolectric.buildActivity(ParkingFacilitiesActivity.class).setup().get();
            ListView list = (ListView) activity.findViewById(R.id.parking_facilities_list_fragment_list);
            TestSupport.waitFor("facilities", () -> list.getAdapter().getCount() == 3);
            // Row 0 shows a trend; the same row view is then reused for position 2, so the adapter
            // must hide the trend it showed before.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.parking_facility_trend_view).getVisibility());
            row = list.getAdapter().getView(2, row, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.parking_facility_alert_message).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.parking_facility_trend_view).getVisibility());
        } finally {
            // Clearing the clock in finally keeps this fixed time out of later tests, which share
            // the backend started for the class.
            BackendServer.useClock(null);
        }
    }

    @Test
    public void mainScreenFacilitiesTabLoadsThem() throws Exception {
        TestSupport.signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting navigation item 1 moves the main pager to the facilities page.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_view_pager);
        assertEquals(1, pager.getCurrentItem());
        ListView list = (ListView) activity.findViewById(R.id.parking_facilities_list_fragment_list);
        // The facilities fragment lives inside the pager, so it is found by its type among the
        // manager's fragments and not by an id.
        Fragment facilities = activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ParkingFacilitiesFragment).findFirst().get();
        GoogleMap map = mapFragment(facilities).getMap();
        TestSupport.waitFor("facilities", () -> list.getAdapter().getCount() == 3 && map.getMarkers().size() == 3);
    }

    /**
     * Starts the screen, then pauses and resumes it while its loads are still waiting (the app's
     * background tasks run one after another, and one of the test's holds them back).
     */
    private static <T extends Activity> T leaveAndReturnWhileLoading(ActivityController<T> controller) {
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time, so this task, blocked on the latch,
        // holds back every load the screen queues after it.
        CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        try {
            // Setup, pause and resume all run while the loads are held back; the result is the
            // resumed screen.
            return controller.setup().pause().resume().get();
        } finally {
            // Releasing in finally frees the executor even if setup fails, so later tests'
            // background tasks are not blocked.
            loading.countDown();
        }
    }

    /**
     * In the standalone facilities screen, the facilities fragment is found by its id.
     */
    private static SupportMapFragment mapFragment(FragmentActivity activity) {
        return mapFragment(activity.getSupportFragmentManager().findFragmentById(R.id.parking_facilities_fragment));
    }

    private static SupportMapFragment mapFragment(Fragment facilities) {
        // The map page is a child of the facilities fragment, and the SupportMapFragment is a
        // child of the map page.
        Fragment mapPage = facilities.getChildFragmentManager().findFragmentById(R.id.facilities_map_fragment);
        return (SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.facilities_map);
    }

    private static GoogleMap map(FragmentActivity activity) {
        return mapFragment(activity).getMap();
    }
}
