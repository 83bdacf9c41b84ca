/*
 * Tests the vehicle screen: adding registration numbers through the add-menu dialog, choosing a
 * default with radio buttons, deleting with a long click, and how the result is kept in
 * VehicleAdminStorage and proposed by the start-parking screen. Each test signs in and builds a
 * new screen first. The helpers read the radio group from its second child on.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.vehicle.VehicleAdminActivity;
import no.evralia.parko.activity.vehicle.VehicleAdminStorage;

@RunWith(RobolectricTestRunner.class)
public class VehicleAdminTest {
    /**
     * Rebuilt by openScreen before each test.
     */
    private VehicleAdminActivity activity;

    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Before
    public void openScreen() throws Exception {
        TestSupport.signIn();
        activity = Robolectric.buildActivity(VehicleAdminActivity.class).setup().get();
    }

    @Test
    public void addsDeletesAndChoosesDefaultProposedOnStart() {
        // Toggles the last-used switch before any vehicle is added. The start screen at the end
        // then shows the default chosen on this screen.
        activity.findViewById(R.id.vehicle_admin_last_used_switch).performClick();
        addVehicle("ab 123-45");
        addVehicle("CD98765");
        // What normalises to nothing is not added.
        addVehicle(" - -");
        // "ab 123-45" is stored as "AB12345": upper case, with spaces and hyphens dropped. " - -"
        // leaves nothing and is not listed.
        assertEquals(Arrays.asList("AB12345", "CD98765"), radioTexts());
        // The first vehicle added becomes the checked one.
        assertTrue(radio(0).isChecked());

        radio(1).performClick();
        assertFalse(radio(0).isChecked());
        radio(0).performLongClick();
        // The long click asks for confirmation, and the positive button deletes the vehicle.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(Arrays.asList("CD98765"), radioTexts());
        VehicleAdminStorage storage = new VehicleAdminStorage(activity);
        assertEquals(Arrays.asList("CD98765"), storage.getUserDefinedRegNumbers());
        // Deleting the unchecked vehicle leaves CD98765, which was checked before, as the default.
        assertEquals("CD98765", storage.getDefault());

        StartParkingActivity start = Robolectric.buildActivity(StartParkingActivity.class).setup().get();
        assertEquals("CD98765", ((TextView) start.findViewById(R.id.start_parking_regnumber_field)).getText().toString());
    }

    private void addVehicle(String regNumber) {
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.vehicle_admin_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.alert_dialog_message_input)).setText(regNumber);
        dialog.findViewById(R.id.alert_dialog_positive_button).performClick();
    }

    private RadioButton radio(int index) {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.vehicle_admin_vehicles_group);
        // Child 0 of the group is not a vehicle, so index 0 maps to child 1.
        return (RadioButton) group.getChildAt(index + 1);
    }

    private List<String> radioTexts() {
        RadioGroup group = (RadioGroup) activity.findViewById(R.id.vehicle_admin_vehicles_group);
        List<String> texts = new ArrayList<>();
        // Starts at 1 for the same reason as radio: the first child is skipped.
        for (int i = 1; i < group.getChildCount(); i++) {
            texts.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
