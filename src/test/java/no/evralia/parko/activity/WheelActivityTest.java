/*
 * Tests the wheel screen that the launcher opens. It checks that the screen loads service
 * definitions from the backend, and that turning the wheel changes the title shown and makes the
 * activate button start the matching screen. It also checks that a failed fetch offers a retry.
 * launch builds the activity from the launcher intent, and touch synthesises drags on a circle
 * around the wheel's centre. The backend is reset before each test because
 * failedServicesFetchOffersRetry switches it.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.facilities.facilities.ParkingFacilitiesActivity;
import no.evralia.parko.activity.findcar.FindMyCarActivity;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WheelActivityTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** Starts the screen that the manifest gives the launcher intent, as the home screen does. */
    private static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestSupport.context().getPackageName());
        // Confirms that the manifest resolves the launcher intent to WheelActivity before the
        // activity is built.
        assertEquals(WheelActivity.class.getName(), TestSupport.context().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity wheel = Robolectric.buildActivity(WheelActivity.class, launcher).setup().get();
        // Runs the tasks posted during setup, so the wheel has its layout and its fetch has begun.
        shadowOf(Looper.getMainLooper()).idle();
        return wheel;
    }

    /** A finger on the wheel at the given angle (clockwise from the top), dragged by the given degrees. */
    private static void touch(View wheel, float fromDegrees, float byDegrees) {
        // Every event of one gesture shares the same down time, with event times one millisecond
        // apart.
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 5; step++) {
            // Step 0 is the down, steps 1 to 4 are moves and step 5 is the up.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min holds the up at the full drag. From 0 by -60 the angles are 0, -15, -30,
            // -45, -60 and -60.
            double angle = Math.toRadians(fromDegrees + byDegrees * Math.min(step, 4) / 4);
            // A radius of 40% of the width keeps the finger inside the wheel.
            float radius = wheel.getWidth() * 0.4f;
            // The angle is measured clockwise from the top, so x uses sine and y subtracts cosine
            // because screen y grows downward. At 0° the point is straight above the centre, and
            // at 90° it is to the right.
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + step, action,
                    wheel.getWidth() / 2f + (float) (radius * Math.sin(angle)),
                    wheel.getHeight() / 2f - (float) (radius * Math.cos(angle)), 0));
        }
    }

    @Test
    public void wheelLoadsServicesAndLaunchesEachEntryItTurnsTo() {
        Activity wheelActivity = launch();
        // The definitions arrive in the background, so the test polls until the facilities service
        // is known.
        TestSupport.waitFor("service definitions", () -> ServiceDefinitionsStore.haveFacilitiesService(wheelActivity));
        View wheel = wheelActivity.findViewById(R.id.wheelMenu);
        TextView title = wheelActivity.findViewById(R.id.wheel_menu_selected_item_info);
        // touch places its points from the width, so the wheel must already be laid out.
        assertTrue(wheel.getWidth() > 0);
        // titles and screens are parallel arrays indexed by wheel entry 0 to 5.
        int[] titles = {R.string.wheel_menu_parking_spaces, R.string.wheel_menu_find_my_car, R.string.wheel_menu_parking,
                R.string.wheel_menu_control_fee, R.string.wheel_menu_airport, R.string.wheel_menu_profile};
        Class<?>[] screens = {ParkingFacilitiesActivity.class, FindMyCarActivity.class, AuthActivity.class,
                SimpleWebViewActivity.class, AirportActivity.class, ProfileActivity.class};
        // Turning anticlockwise by one division brings the next entry under the marker: 2..6, then 1.
        for (int turns = 1; turns <= 6; turns++) {
            // Turns 1 to 5 select entries 1 to 5, and the sixth turn gives 6 % 6 = 0, back to the
            // first entry.
            int entry = turns % 6;
            // Sixty degrees is one of six divisions.
            touch(wheel, 0, -60);
            assertEquals(wheelActivity.getString(titles[entry]), title.getText().toString());
            wheelActivity.findViewById(R.id.wheel_activate_function).performClick();
            Intent started = shadowOf(wheelActivity).getNextStartedActivity();
            assertEquals(screens[entry].getName(), started.getComponent().getClassName());
            if (entry == 3) {
                // The control-fee entry opens a web view with the address given by the service
                // definitions.
                assertEquals("http://kundeweb.example/public/info/home/app/1", started.getStringExtra(SimpleWebViewActivity.EXTRA_WEBVIEW_URL));
            }
        }
        // A drag of less than half a division settles back; a tap on a division launches it.
        touch(wheel, 0, 25);
        // A 25° drag is less than half of 60°, so the wheel settles on entry 0, where the six
        // turns left it.
        assertEquals(wheelActivity.getString(titles[0]), title.getText().toString());
        touch(wheel, 120, 0);
        // A tap at 120° is two divisions clockwise from the top and selects entry 2, the parking
        // entry.
        assertEquals(wheelActivity.getString(titles[2]), title.getText().toString());
        // The tap also launches the entry without the activate button.
        assertEquals(AuthActivity.class.getName(), shadowOf(wheelActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedServicesFetchOffersRetry() {
        // Makes the backend refuse the app's protocol, so the service fetch fails.
        BackendServer.setProtocolRetired(true);
        Activity wheelActivity = launch();
        // "Fetching services…" shows first, in a progress dialog without the alert's message view.
        TestSupport.waitFor("retry dialog", () -> wheelActivity.getString(R.string.wheel_no_services).equals(TestSupport.dialogMessage()));
        Dialog retry = ShadowDialog.getLatestDialog();
        // The backend is switched back before the retry, so the retry can succeed.
        BackendServer.setProtocolRetired(false);
        retry.findViewById(R.id.alert_dialog_positive_button).performClick();
        TestSupport.waitFor("service definitions", () -> ServiceDefinitionsStore.haveFacilitiesService(wheelActivity));
    }
}
