/*
 * Exercises the parking ticket on MainActivity against one backend for the class. It covers a
 * ticket restored from the server, the ended and expired states, the countdown layout, and
 * extension through ExtendParkingActivity. Each scenario first runs signInWithCardAndPark, which
 * signs in, registers a card, saves user settings and starts a parking in zone 3001 before
 * MainActivity is built. Time-dependent states are forced with BackendServer.useClock, and each
 * test that moves the clock resets it to null in a finally block so later tests see the real
 * clock.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.views.DateTimeFrame;
import no.evralia.parko.views.ParkingTicket;
import standin.BackendServer;

/** The ticket on the main screen: restore, states, countdown, stop and extend. */
@RunWith(RobolectricTestRunner.class)
public class ParkingTicketTest {
    @BeforeClass
    public static void backend() {
        TestSupport.startBackend();
    }

    @Test
    public void restoresTheRecentOpenEndedParkingAndStopsIt() throws Exception {
        Settings settings = signInWithCardAndPark(null);
        // Clearing the locally saved parking makes MainActivity take the ticket from the server's
        // recent parking instead of from settings.
        settings.setCurrentParking(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View start = main.findViewById(R.id.main_menu_item_start);
        // The ticket view stays hidden until the recent-parking read answers, so this wait marks
        // the restore.
        TestSupport.waitFor("the recent parking", () -> main.findViewById(R.id.main_parking_ticket).getVisibility() == View.VISIBLE);
        assertEquals("Active parking in zone 3001", text(main, R.id.parking_ticket_status_text));
        // An open-ended parking hides the start entry and the extend button, so stop is the only
        // action offered.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.parking_ticket_button_stop).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.parking_ticket_button_extend).getVisibility());

        main.findViewById(R.id.parking_ticket_button_stop).performClick();
        TestSupport.waitFor("the stop", () -> start.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.parking_ticket_header_ended), text(main, R.id.parking_ticket_status_text));
        assertEquals(View.GONE, main.findViewById(R.id.parking_ticket_button_stop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.parking_ticket_button_extend).getVisibility());
        // Stopping also records the confirmation on the parking kept in settings.
        assertTrue(settings.getCurrentParking().isStopConfirmed());
    }

    @Test
    public void showsTheEndedAndExpiredStatesFromTheRemainingTime() throws Exception {
        Settings settings = signInWithCardAndPark(60L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the recent parking", () -> main.findViewById(R.id.main_parking_ticket).getVisibility() == View.VISIBLE);
        // The screen's own read goes out on the real clock.
        TestSupport.waitForBackgroundTasks();
        // Each row holds the minutes ahead of now, the expected header and the expected extend
        // visibility. With a 60-minute parking, 65 lies 5 minutes past the end and can still be
        // extended, while 75 lies 15 past and hides extend.
        Object[][] states = {{65, R.string.parking_ticket_header_ended, View.VISIBLE}, {75, R.string.parking_ticket_header_expired, View.GONE}};
        try {
            for (Object[] state : states) {
                // The lambda reads state[0] each time BackendServer asks, so the shifted clock
                // follows the current row and keeps moving with real time.
                BackendServer.useClock(() -> System.currentTimeMillis() + (Integer) state[0] * 60000L);
                settings.setCurrentParking(null);
                // A fresh recent-parking read, with the saved parking cleared, makes the backend
                // judge the state at the shifted clock. Idling the main looper then runs the
                // pending main-thread work so the ticket shows the result before the assertions.
                new ParkingFacade(main).getRecentParking();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(main.getString((Integer) state[1]), text(main, R.id.parking_ticket_status_text));
                assertEquals(View.GONE, main.findViewById(R.id.parking_ticket_button_stop).getVisibility());
                assertEquals(state[2], main.findViewById(R.id.parking_ticket_button_extend).getVisibility());
                assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_item_start).getVisibility());
            }
        } finally {
            // Passing null hands the backend back its own clock for the following tests.
            BackendServer.useClock(null);
        }
    }

    @Test
    public void splitsTheCountdownAndTheRemainingTimeIntoItsUnits() {
        ParkingTicket ticket = new ParkingTicket(TestSupport.context(), null);
        // 90061000 ms = 86400000 + 3600000 + 60000 + 1000, i.e. 1 day, 1 h, 1 min and 1 s, so the
        // days unit appears and the result is 1:01:01:01.
        ticket.updateCountDown(90061000L);
        assertEquals("1:01:01:01", countdown(ticket));
        // 3599000 ms is 59 min 59 s; under a day the days unit stays hidden and hours show as 00.
        ticket.updateCountDown(3599000L);
        assertEquals("00:59:59", countdown(ticket));
        // Negative remaining time is shown as all zeros rather than as a negative countdown.
        ticket.updateCountDown(-5000L);
        assertEquals("00:00:00", countdown(ticket));

        DateTimeFrame frame = new DateTimeFrame(TestSupport.context(), null);
        // 5459999 ms is 1 h 30 min 59.999 s and is expected as 01:30, so minutes are truncated,
        // not rounded up to 31; 0 gives 00:00.
        for (long remaining : new long[]{5459999L, 0L}) {
            frame.setValues(System.currentTimeMillis(), remaining);
            assertEquals(remaining > 0 ? "01:30" : "00:00", text(frame, R.id.date_time_frame_remaining_hours) + ":" + text(frame, R.id.date_time_frame_remaining_minutes));
        }
    }

    @Test
    public void extendsTheParkingFromTheTicketInFiveAndSixtyMinuteSteps() throws Exception {
        Settings settings = signInWithCardAndPark(60L);
        // oldEnd is the end time saved when the 60-minute parking started, and the extension is
        // measured against it.
        long oldEnd = settings.getCurrentParking().endTime.getTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress dialog must still be the latest one shown: a successful extension raises no
        // further dialog, unlike the warning case below.
        assertSame(extendFromTheTicket(main), ShadowDialog.getLatestDialog());
        // The buttons net 60 + 5 + 5 - 5 = 65 minutes; rounding the millisecond difference divided
        // by 60000 compares whole minutes.
        assertEquals(65, Math.round((settings.getCurrentParking().endTime.getTime() - oldEnd) / 60000.0));
        assertEquals("Active parking in zone 3001", text(main, R.id.parking_ticket_status_text));
    }

    @Test
    public void warnsWhenTheEndDidNotMoveAsRequested() throws Exception {
        signInWithCardAndPark(60L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen's own read goes out on the real clock.
        TestSupport.waitForBackgroundTasks();
        try {
            // The backend clock runs 10 minutes ahead during the extension, and the resulting end
            // must raise the not-extended-as-expected message.
            BackendServer.useClock(() -> System.currentTimeMillis() + 10 * 60000L);
            extendFromTheTicket(main);
        } finally {
            BackendServer.useClock(null);
        }
        assertEquals(main.getString(R.string.dialog_not_extended_as_expected_message), TestSupport.dialogMessage());
    }

    /** Taps extend, sets 60 + 5 + 5 - 5 minutes, hands the result back as the app does and returns the progress dialog. */
    private static Dialog extendFromTheTicket(MainActivity main) {
        TestSupport.waitFor("the recent parking", () -> main.findViewById(R.id.main_parking_ticket).getVisibility() == View.VISIBLE);
        // The recent parking's answer would close the extension's progress dialog.
        TestSupport.waitForBackgroundTasks();
        main.findViewById(R.id.parking_ticket_button_extend).performClick();
        // The ticket starts ExtendParkingActivity for a result, and the request code is kept so
        // the result can be fed back.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExtendParkingActivity.class.getName(), request.intent.getComponent().getClassName());
        ExtendParkingActivity extend = Robolectric.buildActivity(ExtendParkingActivity.class, request.intent).setup().get();
        // Both changer rows use the same button ids, so each button is found inside its own row.
        View five = extend.findViewById(R.id.parking_time_changer_add_five);
        extend.findViewById(R.id.parking_time_changer_add_sixty).findViewById(R.id.add_time_positive_button).performClick();
        five.findViewById(R.id.add_time_positive_button).performClick();
        five.findViewById(R.id.add_time_positive_button).performClick();
        five.findViewById(R.id.add_time_negative_button).performClick();
        extend.findViewById(R.id.extend_parking_button_start).performClick();
        // Robolectric does not pass results between activities, so the extend screen's result code
        // and intent are handed to MainActivity by hand; this starts the extension and its
        // progress dialog.
        shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(extend).getResultCode(), shadowOf(extend).getResultIntent());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the extension's answer.
        TestSupport.waitFor("the extension", () -> !progress.isShowing());
        return progress;
    }

    /** A signed-in user whose card is also in the user's settings, then a parking of the given minutes, open-ended without. */
    private static Settings signInWithCardAndPark(Long durationMinutes) throws Exception {
        // Zone 3001 and the registration used here are what the status-text assertions in the
        // tests expect.
        Settings settings = TestSupport.signIn();
        TestSupport.registerCardAndSaveUserSettings(settings);
        new ParkingFacade(TestSupport.context()).startParking("3001", "AB12345", durationMinutes);
        return settings;
    }

    /** The shown units, days and their colon only from one day up. */
    private static String countdown(View ticket) {
        StringBuilder shown = new StringBuilder();
        // Units are read from largest to smallest, and a unit counts only when its element root is
        // VISIBLE, so a hidden days unit adds no leading colon.
        for (int unit : new int[]{R.id.parking_countdown_days, R.id.parking_countdown_hours, R.id.parking_countdown_minutes, R.id.parking_countdown_seconds}) {
            View element = ticket.findViewById(unit);
            if (element.findViewById(R.id.parking_countdown_element_root).getVisibility() == View.VISIBLE) {
                shown.append(shown.length() > 0 ? ":" : "").append(text(element, R.id.parking_countdown_element_value));
            }
        }
        // Only a string that includes days is longer than 8 characters ("00:59:59" has 8), and the
        // colon between days and hours must be visible in exactly that case.
        assertEquals(shown.length() > 8, ticket.findViewById(R.id.parking_countdown_colon_day_hour).getVisibility() == View.VISIBLE);
        return shown.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Scopes the lookup to the main screen's ticket view, so the ids are resolved inside the
     * ticket.
     */
    private static String text(MainActivity main, int id) {
        return text(main.findViewById(R.id.main_parking_ticket), id);
    }
}
