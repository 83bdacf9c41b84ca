/*
 * Runs CountDownService under Robolectric against BackendServer. A test signs in, starts a parking
 * through ParkingFacade and starts the service, then advances the main looper's clock to fire its
 * scheduled work and reads the notifications and broadcasts it produced. Between them, the tests
 * cover the countdown notification, the expiry warning and the end reported from a parking/status
 * poll. They also cover the warning threshold and on/off setting, the once-per-second count-up of
 * a parking without an end, and the start after boot.
 */
package no.evralia.parko.service.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.ExtendParkingActivity;
import no.evralia.parko.activity.main.MainActivity;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.utils.ParkoNotificationManager;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CountDownServiceTest {

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** bootStartsTheService signs no one in. */
    @Before
    public void newProcess() {
        TestSupport.newProcess();
    }

    @Test
    public void countsDownWarnsAndReportsTheEnd() throws Exception {
        Context context = TestSupport.context();
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // The plate passed here becomes the countdown notification's title below, and the parking
        // this call stores is what settings.getCurrentParking() returns at the end.
        new ParkingFacade(context).startParking("3001", "AB12345", 5L);
        // Under Robolectric, startService only records the intent. The test takes that recorded
        // intent and creates the service from it by hand, so the service runs with what
        // CountDownManager put in it.
        CountDownManager.getInstance(context).startService();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<CountDownService> service = Robolectric.buildService(CountDownService.class, started).create().startCommand(0, 1);
        // Runs the tasks the service posted on start, so the first notifications exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification countDown = notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_COUNTDOWN);
        assertEquals("Parking for AB12345", shadowOf(countDown).getContentTitle().toString());
        // Five minutes left is under the default ten-minute threshold.
        Notification warning = notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING);
        assertNotNull(warning);

        // The stand-in's clock passes the end; the service asks parking/status every five minutes.
        BackendServer.useClock(() -> System.currentTimeMillis() + Duration.ofMinutes(6).toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // This is polled rather than asserted at once because the status answer comes over a real
        // HTTPS exchange with BackendServer.
        TestSupport.waitFor("the expired notification", () -> notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRED) != null);
        assertTrue(settings.getCurrentParking().isStopConfirmed());
        // After reporting the end, the service stops itself instead of waiting to be stopped.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The warning's tap reaches the running (singleTop) main screen with the extend request.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is paused before onNewIntent, the order in which the platform delivers a
        // new intent to a singleTop activity. getSavedIntent reads the intent inside the warning's
        // PendingIntent without sending it.
        main.pause().newIntent(shadowOf(warning.contentIntent).getSavedIntent()).resume();
        assertEquals(ExtendParkingActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void warnsUnderTheThresholdWhileTurnedOn() throws Exception {
        Context context = TestSupport.context();
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // Twenty minutes is above the default ten-minute threshold, so no warning is expected
        // until the threshold is raised.
        new ParkingFacade(context).startParking("3002", "AB12345", 20L);
        // No intent is passed here, so the service runs with Robolectric's default intent and must
        // find the parking in Settings itself.
        Robolectric.buildService(CountDownService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNull(notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING));

        // Thirty minutes now exceeds the twenty minutes left. The service is not restarted, so the
        // running service must pick up the change within one second of looper time.
        settings.setExpirationNotificationThresholdMs(Duration.ofMinutes(30).toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING));

        // With warnings turned off, the warning posted above is expected to be removed, not just
        // left without updates.
        settings.setShowExpirationNotification(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(notifications.getNotification(ParkoNotificationManager.NOTIFICATION_ID_EXPIRATION_WARNING));
    }

    @Test
    public void openEndedCountUpTicksOncePerSecond() throws Exception {
        TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // A null duration starts an open-ended parking, for which ParkingBackend reports no
        // totalSecondsRemaining, so the service counts up instead of down.
        new ParkingFacade(TestSupport.context()).startParking("3001", "AB12345", null);
        Robolectric.buildService(CountDownService.class).create().startCommand(0, 1);
        // The status answer and the parking-changed broadcast it causes both restart the count-up.
        TestSupport.waitForBackgroundTasks();
        // Broadcasts sent before this point are cleared, so only ticks from the following three
        // seconds are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long ticks = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> CountDownService.ACTION_COUNT_DOWN_BROADCAST.equals(sent.getAction())).count();
        // One tick per second over three seconds gives 3; a restart of the count-up inside the
        // window would change the count.
        assertEquals(3, ticks);
    }

    @Test
    public void bootStartsTheService() {
        // Robolectric delivers this to the app's receiver only when the main looper runs, hence
        // the idle before checking for a started service.
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CountDownService.class.getName(), started.getComponent().getClassName());
    }
}
