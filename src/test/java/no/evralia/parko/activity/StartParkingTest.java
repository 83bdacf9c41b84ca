/*
 * Drives the screen for starting a parking under Robolectric against a backend that is started
 * once for the whole class. The tests cover a timed parking whose zone is found from a simulated
 * GPS fix, the suggestions popup of the registration field, an empty zone and a user without a
 * card, a parking answered while the screen is stopped, and the end-time screen being left. Each
 * test signs in through TestSupport and builds each next activity from the intent the previous
 * screen recorded. It then clicks views by id. Where an answer comes from a background thread, it
 * polls with TestSupport.waitFor. The Settings returned by signIn is read at the end to check what
 * the screens stored.
 */
package no.evralia.parko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import no.evralia.parko.R;
import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.creditcard.CCAddActivity;
import no.evralia.parko.activity.creditcard.CCAgreementActivity;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.facade.client.account.ClientAccountFacade;
import no.evralia.parko.service.countdown.CountDownService;
import no.evralia.parko.storage.Settings;

@RunWith(RobolectricTestRunner.class)
public class StartParkingTest {
    @BeforeClass
    public static void backend() {
        // Runs once before every test in the class, so all tests share one backend and its data.
        TestSupport.startBackend();
    }

    @Test
    public void startsATimedParkingInTheZoneFoundAtThePosition() throws Exception {
        Settings settings = TestSupport.signIn();
        TestSupport.registerCardAndSaveUserSettings(settings);
        new ClientAccountFacade(settings).getClientAccount();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.main_menu_item_start).performClick();
        // Robolectric only records the intent that the menu click started, so the start screen is
        // built from that intent to receive the same extras the app would pass.
        StartParkingActivity start = Robolectric.buildActivity(StartParkingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView zone = (TextView) start.findViewById(R.id.start_parking_zone_field);
        // Index 2 of getCompoundDrawables is the right-hand drawable, and the test takes its
        // presence as the sign that the zones have loaded.
        TestSupport.waitFor("the zones", () -> zone.getCompoundDrawables()[2] != null);
        // The registration number is expected to be filled in without any typing.
        assertEquals("AB12345", ((TextView) start.findViewById(R.id.start_parking_regnumber_field)).getText().toString());

        start.findViewById(R.id.start_parking_zone_find_position).performClick();
        // Runs what the click posted to the main looper, so a location listener exists before the
        // fix is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9150);
        here.setLongitude(10.7380);
        // The shadow LocationManager delivers this fix to the listeners registered on it, as a
        // real GPS update would.
        shadowOf((LocationManager) start.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Polls until the latest dialog shows the found-zone message formatted with zone 3001.
        TestSupport.waitFor("the zone found", () -> start.getString(R.string.StartParkingZoneFoundMessage, "3001").equals(TestSupport.dialogMessage()));
        // Accepting the dialog copies the found zone into the zone field, which the next assertion
        // checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals("3001", zone.getText().toString());

        start.findViewById(R.id.start_parking_button_set_endtime).performClick();
        ExtendParkingActivity extend = Robolectric.buildActivity(ExtendParkingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Presses the plus button inside the sixty-minute time changer, asking for an end time one
        // hour ahead.
        extend.findViewById(R.id.parking_time_changer_add_sixty).findViewById(R.id.add_time_positive_button).performClick();
        extend.findViewById(R.id.extend_parking_button_start).performClick();
        // Two activities built separately do not pass results to each other, so the end-time
        // screen's result code and intent are delivered to the start screen by hand under its
        // request code.
        shadowOf(start).callOnActivityResult(StartParkingActivity.REQUEST_EXTENTION_TIME, shadowOf(extend).getResultCode(), shadowOf(extend).getResultIntent());
        // The start screen finishes once the parking has started, which happens in the background.
        TestSupport.waitFor("the parking", start::isFinishing);

        // Pausing and resuming the main screen makes it refresh its countdown from the new
        // parking.
        mainController.pause().resume();
        TextView minutes = (TextView) main.findViewById(R.id.parking_countdown_minutes).findViewById(R.id.parking_countdown_element_value);
        // The sixty minutes show as 59 whole minutes once any time has passed since the start.
        assertEquals("59", minutes.getText().toString());
        // The zone and registration number of the started parking come first in their suggestion
        // lists.
        assertEquals("3001", settings.getParkingZoneSuggestions().get(0));
        assertEquals("AB12345", settings.getRegNumberSuggestions().get(0));
    }

    /** The reg field sits 12 dp from its parent's left edge; its expander takes taps up to 50 px left of it. */
    @Test
    public void tapBesideTheRegNumberExpanderOpensTheSuggestions() throws Exception {
        // A number without card service keeps card setup out of this test.
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // The popup has something to show only if at least one suggestion is stored.
        settings.addRegNumberSuggestion("AB12345");
        StartParkingActivity start = Robolectric.buildActivity(StartParkingActivity.class).setup().get();
        TextView regNumber = (TextView) start.findViewById(R.id.start_parking_regnumber_field);
        // Picks a point 45 px left of the drawable's left edge, inside the 50 px margin. With a
        // width of 300 and a drawable 48 wide, x = 300 - 48 - 45 = 207.
        float x = regNumber.getWidth() - regNumber.getCompoundDrawables()[2].getBounds().width() - 45;
        // A down and an up at the same point make a tap, at y = 10 from the top.
        regNumber.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        regNumber.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
    }

    @Test
    public void refusesAnEmptyZoneAndLeadsAUserWithoutCardToCardRegistration() throws Exception {
        Settings settings = TestSupport.signIn();
        // Without a registered card, building the screen already shows the register-card dialog.
        StartParkingActivity start = Robolectric.buildActivity(StartParkingActivity.class).setup().get();
        assertEquals(start.getString(R.string.dialog_register_credit_card_message), TestSupport.dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        // The agreement screen is started for a result, so its request code is kept to answer it.
        IntentForResult agreement = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(CCAgreementActivity.class.getName(), agreement.intent.getComponent().getClassName());
        // An OK result from the agreement screen leads on to the card entry screen.
        shadowOf(start).callOnActivityResult(agreement.requestCode, Activity.RESULT_OK, null);
        assertEquals(CCAddActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        ((TextView) start.findViewById(R.id.start_parking_regnumber_field)).setText("AB12345");
        // The zone is still empty, so starting is refused locally with the invalid-input message.
        start.findViewById(R.id.start_parking_button_start).performClick();
        assertEquals(start.getString(R.string.common_invalid_input), TestSupport.dialogMessage());

        ((TextView) start.findViewById(R.id.start_parking_zone_field)).setText("3001");
        start.findViewById(R.id.start_parking_button_start).performClick();
        // With a zone set, the request reaches the backend, and the no-payment answer arrives on a
        // background thread.
        TestSupport.waitFor("no card", () -> start.getString(R.string.start_parking_payment_not_found_message).equals(TestSupport.dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive_button).performClick();
        assertEquals(CCAddActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // Refusing to start leaves no current parking stored.
        assertNull(settings.getCurrentParking());
    }

    @Test
    public void aParkingStartedWhileTheScreenIsAwayIsConfirmedWhenTheUserComesBack() throws Exception {
        // A registered card lets the start go through to the backend.
        TestSupport.registerCardAndSaveUserSettings(TestSupport.signIn());
        ActivityController<StartParkingActivity> controller = Robolectric.buildActivity(StartParkingActivity.class).setup();
        StartParkingActivity start = controller.get();
        ((TextView) start.findViewById(R.id.start_parking_zone_field)).setText("3001");
        ((TextView) start.findViewById(R.id.start_parking_regnumber_field)).setText("AB12345");
        start.findViewById(R.id.start_parking_button_start).performClick();
        // The screen turns off before the answer arrives.
        controller.pause().stop();
        // The answer is processed while the screen is stopped.
        TestSupport.waitForBackgroundTasks();
        controller.start().resume();
        // The confirmation appears only once the screen is resumed, and it is the open-ended
        // message because no end time was set.
        assertEquals(start.getString(R.string.parking_started_eternal), TestSupport.dialogMessage());
        // A started parking also starts the countdown service.
        assertEquals(CountDownService.class.getName(), shadowOf(start).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theEndTimeScreenOfANewParkingStopsRefreshingWhenLeft() {
        // Begins from a fresh process state without signing in.
        TestSupport.newProcess();
        Intent intent = new Intent(TestSupport.context(), ExtendParkingActivity.class).putExtra(ExtendParkingActivity.EXTRA_IS_NEW_PARKING, true);
        // Runs the whole lifecycle in one chain, ending with the screen destroyed.
        Robolectric.buildActivity(ExtendParkingActivity.class, intent).setup().pause().resume().pause().stop().destroy();
        // Advancing the main looper by a minute runs every task due in that time, including any
        // refresh that reposts itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // A next task time of zero means nothing is left scheduled. A refresh still running would
        // leave a later time here.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
