/*
 * Tests LocationHelper's callbacks by recording each one, in order, as a string in calls.
 * Robolectric's ShadowLocationManager is used to turn providers on or off and to inject a fix. The
 * main looper is then advanced thirty seconds to show whether a timeout failure follows. A
 * delivered fix must not be followed by a failure, while having no provider gives "disabled" at
 * once and "failed" once the time has passed.
 */
package no.evralia.parko.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    /**
     * The assertions compare calls.toString(), so both the order and the exact text of each entry
     * matter, for example "[disabled, failed]".
     */
    private final List<String> calls = new ArrayList<String>();
    private final LocationManager locationManager =
            (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void reportsThePlatformsFixAndThenNoTimeout() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new LocationHelper(TestSupport.context(), listener()).start();
        // Runs whatever start() posted to the main looper, so the helper's request is in place
        // before the fix is injected.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.91);
        fix.setLongitude(10.75);
        shadowOf(locationManager).simulateLocation(fix);
        // Thirty seconds of looper time pass after the fix, and the list still holding only the
        // fix shows that the timeout was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("[fix 59.91,10.75]", calls.toString());
    }

    @Test
    public void reportsDisabledServicesAndFailsWhenNoFixComes() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        new LocationHelper(TestSupport.context(), listener()).start();
        // "disabled" is already recorded before the looper runs, so start() reports the turned-off
        // providers synchronously.
        assertEquals("[disabled]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("[disabled, failed]", calls.toString());
    }

    private LocationListener listener() {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Double's toString gives "59.91" and "10.75" here, which makes the entry "fix
                // 59.91,10.75".
                calls.add("fix " + location.getLatitude() + "," + location.getLongitude());
            }

            @Override
            public void onLocationFailed() {
                calls.add("failed");
            }

            @Override
            public void onLocationServicesDisabled() {
                calls.add("disabled");
            }

            @Override
            public void onLocationServicesUnavailable() {
                // Neither test expects this callback; if it were called, its entry would show up
                // in the compared list and fail the assertion.
                calls.add("unavailable");
            }
        };
    }
}
