/*
 * Robolectric tests of the find-my-car screen. The first test enables GPS, feeds a simulated fix
 * and saves a position with a location and a note. It then checks the map marker, the directions
 * intent and the saved state seen by a new screen, and finally resets that state. The second test
 * checks that saving with no fix and empty fields is refused. The map helper reads the GoogleMap
 * out of the screen's SupportMapFragment.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.findcar.FindMyCarActivity;

@RunWith(RobolectricTestRunner.class)
public class FindMyCarTest {

    @Test
    public void savesPositionAndNotesFindsTheCarAndResets() {
        // GPS is enabled before the screen is built, so the screen can ask that provider for
        // updates when it starts.
        LocationManager locationManager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FindMyCarActivity activity = Robolectric.buildActivity(FindMyCarActivity.class).setup().get();
        // Idling the main looper runs the screen's pending start-up work before the fix is
        // simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(59.9139);
        fix.setLongitude(10.7522);
        // The simulated fix goes to the registered listeners; idling again lets the screen handle
        // it before the save click.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.find_my_car_location_field)).setText("P-hus level 2");
        ((EditText) activity.findViewById(R.id.find_my_car_note_field)).setText("Next to the lift");
        Button button = (Button) activity.findViewById(R.id.find_my_car_position_button);
        // First click saves the position and note and puts a marker at the fix; the button then
        // reads "Find my car".
        button.performClick();
        GoogleMap map = map(activity);
        assertEquals(new LatLng(59.9139, 10.7522), map.getMarkers().get(0).getPosition());
        assertEquals("Find my car", button.getText().toString());
        // Second click asks for directions: the intent's destination is the fix with six decimals,
        // 59.9139 giving 59.913900.
        button.performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertTrue(directions.getDataString().contains("daddr=59.913900,10.752200"));

        // The car is kept: a new screen opens in find mode, read-only, with the car on the map.
        FindMyCarActivity again = Robolectric.buildActivity(FindMyCarActivity.class).setup().get();
        // A new screen reads back the saved note, shows it disabled and puts the single saved
        // marker on its map.
        EditText note = (EditText) again.findViewById(R.id.find_my_car_note_field);
        assertEquals("Next to the lift", note.getText().toString());
        assertFalse(note.isEnabled());
        assertEquals(1, map(again).getMarkers().size());

        // Reset removes the marker, clears the note, enables the field and restores the "Save
        // position" label.
        shadowOf(again).clickMenuItem(R.id.find_my_car_action_reset);
        assertEquals(0, map(again).getMarkers().size());
        assertEquals("", note.getText().toString());
        assertTrue(note.isEnabled());
        assertEquals("Save position", ((Button) again.findViewById(R.id.find_my_car_position_button)).getText().toString());
    }

    @Test
    public void savingWithNoPositionAndNoTextIsRefused() {
        // No provider is enabled and the fields are empty, so the save click shows the validation
        // dialog and adds no marker.
        FindMyCarActivity activity = Robolectric.buildActivity(FindMyCarActivity.class).setup().get();
        Button button = (Button) activity.findViewById(R.id.find_my_car_position_button);
        button.performClick();
        assertEquals(activity.getString(R.string.find_my_car_error_validation_failed), TestSupport.dialogMessage());
        assertEquals(0, map(activity).getMarkers().size());
        assertEquals("Save position", button.getText().toString());
    }

    /**
     * The map fragment is found by its id in the screen's support fragment manager.
     */
    private static GoogleMap map(FindMyCarActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.find_my_car_map)).getMap();
    }
}
