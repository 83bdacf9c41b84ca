/*
 * Checks the parking-spaces list under a fixed backend clock. Each row's name and availability
 * text are joined into one string, and the rows are compared as a single list. Once the list
 * shows, the progress/failure view must be gone.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.facilities.pspaces.ParkingSpacesActivity;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingSpacesTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void listsLiveCountsAndFullWhereNoneIsKnown() throws Exception {
        TestSupport.signIn();
        // At the stand-in's epoch its daily occupancy wave gives these counts.
        BackendServer.useClock(() -> 0L);
        ParkingSpacesActivity activity = Robolectric.buildActivity(ParkingSpacesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.parking_facilities_location_list);
        // The list turns VISIBLE only when the load has finished, so the adapter is read only
        // after this wait.
        TestSupport.waitFor("spaces", () -> list.getVisibility() == View.VISIBLE);

        List<String> rows = new ArrayList<String>();
        // Rows are inflated through the adapter one by one, in adapter order, so the expected
        // string also fixes the order of the facilities.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.facility_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.facility_item_availability)).getText());
        }
        // A facility with no known count shows "Full" instead of a number, as the last entry does.
        assertEquals("[Sentrum P-hus 399, Lokka Garasje 19, Havna Parkering 242, Stasjonen Full]", rows.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.parking_facilities_progress_or_failed).getVisibility());
    }
}
