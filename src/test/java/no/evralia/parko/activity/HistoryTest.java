/*
 * Robolectric tests of the parking history and receipt flow. The main test ends a 30-minute
 * parking under a fixed BackendServer clock, opens it from the history list in the summary screen
 * and sends its receipt through the email dialog. It checks that an invalid address is refused,
 * that one receipt is sent and that the default address reaches the server's user settings. It
 * also checks that the dialog still sends a receipt after the screen is re-created. Two shorter
 * tests cover an unknown requested parking id and an empty history.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.history.HistoryListActivity;
import no.evralia.parko.activity.summary.SummaryActivity;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.storage.Settings;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void listsEndedParkingsAndMailsTheReceipt() throws Exception {
        // Each test signs in with a new number from TestSupport; the empty-history test depends on
        // that user having no parkings.
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        long start = System.currentTimeMillis();
        // A fixed clock makes the start time shown in the row and the 30-minute duration exact,
        // since the parking is stopped at start plus 30 minutes.
        BackendServer.useClock(() -> start);
        ParkingFacade parkingFacade = new ParkingFacade(TestSupport.context());
        parkingFacade.startParking("3001", "AB12345", null);
        BackendServer.useClock(() -> start + Duration.ofMinutes(30).toMillis());
        parkingFacade.stopParking(settings.getCurrentParking().parkingId);
        // The current parking still carries its id after it is stopped; receipts are matched
        // against that id.
        String parkingId = settings.getCurrentParking().parkingId;

        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_list_list);
        // The list stays hidden until the history has loaded, so its visibility marks the end of
        // loading.
        TestSupport.waitFor("the history", () -> list.getVisibility() == View.VISIBLE);
        // getView with no row to reuse builds a fresh row for the first entry.
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the start time as HH:mm, formatted here in the JVM's default time zone.
        assertTrue(text(row, R.id.history_element_date_field).contains(new SimpleDateFormat("HH:mm").format(new Date(start))));
        assertEquals("18 kr", text(row, R.id.history_element_cost_field));

        list.performItemClick(row, 0, 0);
        Intent summaryIntent = shadowOf(history).getNextStartedActivity();
        ActivityController<SummaryActivity> summaryController = Robolectric.buildActivity(SummaryActivity.class, summaryIntent).setup();
        SummaryActivity summary = summaryController.get();
        // Both values are looked up from the decor view, the root of the whole window.
        assertEquals("3001", text(summary.getWindow().getDecorView(), R.id.summary_zone_value));
        assertEquals("30 min", text(summary.getWindow().getDecorView(), R.id.summary_duration_value));

        summary.findViewById(R.id.summary_ok_button).performClick();
        // Runs the pending fragment transaction, so the email dialog can be found by its tag at
        // once.
        summary.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) summary.getSupportFragmentManager().findFragmentByTag("email_fragment_dialog");
        // The dialog keeps its title, so the no-title feature must be off.
        assertFalse(dialog.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        EditText input = (EditText) dialog.getView().findViewById(R.id.email_dialog_input);
        input.setText("not an address");
        dialog.getView().findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(summary.getString(R.string.email_dialog_invalid_email), ShadowToast.getTextOfLatestToast());
        // A malformed address gives a toast and leaves the dialog open.
        assertTrue(dialog.getDialog().isShowing());

        input.setText("kari@example.com");
        // Ticking the default checkbox also stores the address as the user's default.
        dialog.getView().findViewById(R.id.email_dialog_default_checkbox).performClick();
        dialog.getView().findViewById(R.id.alert_dialog_positive_button).performClick();
        TestSupport.waitFor("the receipt", () -> BackendServer.sentReceipts().contains(parkingId + " kari@example.com"));
        // Exactly one receipt for this parking: the earlier invalid attempt sent nothing.
        assertEquals(1, BackendServer.sentReceipts().stream().filter(r -> r.startsWith(parkingId)).count());

        // The default address went to the user settings on the stand-in: read them back.
        settings.setEmail(null);
        // A one-element array lets the callback lambda set a flag that the wait can read.
        boolean[] read = {false};
        new UserSettingsFacade(settings, () -> read[0] = true).readFromServer();
        TestSupport.waitFor("the user settings", () -> read[0]);
        assertEquals("kari@example.com", settings.getEmail());

        // The dialog the device re-creates on rotation still sends the receipt.
        summary.findViewById(R.id.summary_ok_button).performClick();
        summary.getSupportFragmentManager().executePendingTransactions();
        // recreate() plays a configuration change; the dialog fragment comes back under the same
        // tag, and its positive button must send a second receipt.
        summary = summaryController.recreate().get();
        dialog = (DialogFragment) summary.getSupportFragmentManager().findFragmentByTag("email_fragment_dialog");
        dialog.getView().findViewById(R.id.alert_dialog_positive_button).performClick();
        TestSupport.waitFor("the second receipt", () -> BackendServer.sentReceipts().stream().filter(r -> r.startsWith(parkingId)).count() == 2);
    }

    @Test
    public void aRequestedParkingNotInTheHistoryLeavesTheListShown() throws Exception {
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        ParkingFacade parkingFacade = new ParkingFacade(TestSupport.context());
        parkingFacade.startParking("3001", "AB12345", null);
        parkingFacade.stopParking(settings.getCurrentParking().parkingId);

        // An id that is not in the history must not hide the list; the progress view goes away and
        // the list is shown.
        Intent intent = new Intent(TestSupport.context(), HistoryListActivity.class).putExtra("EXTRA_REQUESTED_PARKING_ID", "no-such-parking");
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();
        View progress = history.findViewById(R.id.history_list_progress_or_failed);
        TestSupport.waitFor("the history", () -> progress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_list_list).getVisibility());
    }

    @Test
    public void emptyHistoryShowsItsText() throws Exception {
        TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        View empty = history.findViewById(R.id.history_list_empty);
        TestSupport.waitFor("the empty history", () -> empty.getVisibility() == View.VISIBLE);
        // With no parkings the empty text is shown and the list stays hidden.
        assertEquals(View.GONE, history.findViewById(R.id.history_list_list).getVisibility());
    }

    /**
     * Reads a TextView's text by id under the given view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
