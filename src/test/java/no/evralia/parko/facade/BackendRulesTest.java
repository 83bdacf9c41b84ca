package no.evralia.parko.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.summary.ReceiptSender;
import no.evralia.parko.domain.CreditCard;
import no.evralia.parko.domain.ParkingHistory;
import no.evralia.parko.domain.ParkingZone;
import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.ccpay.CCPayFacade;
import no.evralia.parko.facade.client.account.ClientAccountFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.client.verify.ClientVerifyResponse;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.facade.parking.zones.ParkingZoneFacade;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.parking.FindZoneService;
import no.evralia.parko.storage.Settings;
import standin.BackendServer;

/** The backend's rules that the jobs rest on, each seen through the app's own facades. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    private static final long MINUTE = 60000;

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /**
     * client/verify is retried while the SMS is on its way; registration refuses a form without
     * the service's required fields and leaves the account unregistered.
     */
    @Test
    public void verifyWaitsForTheSmsAndRegistrationNeedsTheRequiredFields() throws Exception {
        Context context = TestSupport.context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        AtomicReference<Exception> deliveryFailure = new AtomicReference<>();
        Thread network = new Thread(() -> {
            try {
                Thread.sleep(1000);
                BackendServer.deliverSms(TestSupport.newPhoneNumber(), "1960", "PARKERING auth " + uuid);
            } catch (Exception e) {
                deliveryFailure.set(e);
            }
        });
        long begin = System.currentTimeMillis();
        network.start();
        ClientVerifyResponse response = verifyFacade.verifyClient();
        network.join();
        assertNull(deliveryFailure.get());
        assertTrue("answered before the SMS arrived", System.currentTimeMillis() - begin >= 3000);
        assertEquals(response.getToken(), settings.getToken());

        ClientServiceRegistration nothingRequired = new ClientServiceRegistration();
        nothingRequired.nameRequired = nothingRequired.streetAddressRequired = nothingRequired.zipRequired = nothingRequired.cityRequired = false;
        RegistrationForm form = new RegistrationForm.RegistrationFormBuilder(nothingRequired).setRegNumber("AB12345").build();
        try {
            new RegistrationFacade(settings).register(form, "greenpark-onepark");
            fail("registered without name and address");
        } catch (ServiceErrorException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("name"));
        }
        assertTrue(TextUtils.isEmpty(new ClientAccountFacade(settings).getClientAccount().getActiveServiceId()));
    }

    /**
     * A card exists only once its page was submitted; then one parking at a time, open-ended ones
     * without remaining seconds, and stop, extend, status, recent, history and receipt agree with
     * the backend's clock and the zone's tariff (36 per hour in zone 3001).
     */
    @Test
    public void cardAndParkingRules() throws Exception {
        Context context = TestSupport.context();
        Settings settings = TestSupport.signIn();
        CCPayFacade ccPayFacade = new CCPayFacade(settings);
        String cardPage = ccPayFacade.initAdd();
        try {
            // What the page's Cancel link returns.
            ccPayFacade.finalizeRegistration(Uri.parse("parko://ccinit?session=" + Uri.parse(cardPage).getLastPathSegment()));
            fail("a card was registered before its page was submitted");
        } catch (CCRegCancelledException expected) {
        }
        String returnUrl = BackendServer.submitCardPage(cardPage, "4111 1111 1111 1111", "12/39");
        CreditCard card = ccPayFacade.finalizeRegistration(Uri.parse(returnUrl));
        assertEquals("************1111", card.getMaskedCreditCardNumber());

        AtomicLong now = new AtomicLong(System.currentTimeMillis());
        BackendServer.useClock(now::get);
        ParkingFacade parkingFacade = new ParkingFacade(context);
        parkingFacade.startParking("3001", "AB12345", null);
        String openEnded = settings.getCurrentParking().parkingId;
        assertTrue(settings.getCurrentParking().isEternal());
        assertNull(parkingFacade.requestStatus(openEnded).getTotalSecondsRemaining());
        try {
            parkingFacade.startParking("3002", "AB12345", 30L);
            fail("a second parking started while one was active");
        } catch (ServiceErrorException expected) {
            assertEquals(expected.getMessage(), new ParkoErrorHandler(context).getErrorMessage(expected));
        }
        now.addAndGet(30 * MINUTE);
        parkingFacade.stopParking(openEnded);
        parkingFacade.getRecentParking();
        assertFalse(settings.haveActiveParking());

        parkingFacade.startParking("3001", "AB12345", 60L);
        String timed = settings.getCurrentParking().parkingId;
        ReceiptSender receiptSender = new ReceiptSender(settings);
        assertServiceError(() -> receiptSender.send("kari@example.com", timed));
        now.addAndGet(20 * MINUTE);
        parkingFacade.extendParking(timed, 15);
        assertEquals(Long.valueOf(55 * 60), parkingFacade.requestStatus(timed).getTotalSecondsRemaining());
        parkingFacade.getRecentParking();
        long endFromRecent = settings.getCurrentParking().endTime.getTime() - System.currentTimeMillis();
        assertTrue(endFromRecent + " ms left", Math.abs(endFromRecent - 55 * MINUTE) < 5000);

        now.addAndGet(66 * MINUTE);
        assertServiceError(() -> parkingFacade.extendParking(timed, 15));
        assertTrue(settings.getCurrentParking().isStopConfirmed());
        ParkingHistory history = parkingFacade.getHistory(10);
        assertEquals(2, history.size());
        assertEquals(timed, history.getItem(0).parkingId);
        assertEquals(75 * MINUTE, history.getItem(0).endTime.getTime() - history.getItem(0).startTime.getTime());
        assertEquals(Double.valueOf(45.0), history.getItem(0).price);
        assertEquals(Double.valueOf(18.0), history.getItem(1).price);
        receiptSender.send("kari@example.com", timed);
        assertTrue(BackendServer.sentReceipts().contains(timed + " kari@example.com"));
    }

    /**
     * zones/near finds a point's zone by its polygons, a hole excluded (the hole of Sentrum is the
     * zone Parken), the catalogue keeps the holes, and parking in an unknown zone is refused.
     */
    @Test
    public void zonesByPolygon() throws Exception {
        Context context = TestSupport.context();
        Settings settings = TestSupport.signIn();
        FindZoneService findZoneService = new FindZoneService(settings);
        assertEquals("3001", findZoneService.findZoneForPosition(location(59.9150, 10.7370)).zoneId);
        assertEquals("3004", findZoneService.findZoneForPosition(location(59.9130, 10.7420)).zoneId);
        assertNull(findZoneService.findZoneForPosition(location(59.9500, 10.7000)));

        List<List<ParkingZone>> deliveries = new ArrayList<>();
        new ParkingZoneFacade(context, deliveries::add).requestZones();
        int cached = deliveries.size();
        TestSupport.waitFor("zones", () -> deliveries.size() > cached);
        ParkingZone sentrum = deliveries.get(deliveries.size() - 1).get(0);
        assertEquals(1, sentrum.regions[0].holes.length);
        assertTrue(sentrum.otherInformation.contains("\n"));

        assertServiceError(() -> new ParkingFacade(context).startParking("9999", "AB12345", 60L));
    }

    /** The user's settings come back from the server as they were posted. */
    @Test
    public void userSettingsComeBackAsPosted() throws Exception {
        Settings settings = TestSupport.signIn();
        settings.setExpirationNotificationThresholdMs(15 * MINUTE);
        settings.setShowExpirationNotification(false);
        settings.setEmail("kari@example.com");
        settings.setCreditCard(new CreditCard("************1111", "card-1"));
        AtomicLong finished = new AtomicLong();
        new UserSettingsFacade(settings, finished::incrementAndGet).writeToServer();
        TestSupport.waitFor("settings posted", () -> finished.get() == 1);

        settings.setExpirationNotificationThresholdMs(5 * MINUTE);
        settings.setShowExpirationNotification(true);
        settings.setEmail(null);
        settings.setCreditCard(null);
        new UserSettingsFacade(settings, finished::incrementAndGet).readFromServer();
        TestSupport.waitFor("settings read", () -> finished.get() == 2);
        assertEquals(15 * MINUTE, settings.getExpirationNotificationThresholdMs());
        assertFalse(settings.getShowExpirationNotification());
        assertEquals("kari@example.com", settings.getEmail());
        assertNotNull(settings.getCreditCard());
        assertEquals("card-1", settings.getCreditCard().getCreditCardReference());
    }

    private interface Call {
        void run() throws RequestExecutorException;
    }

    private static void assertServiceError(Call call) throws RequestExecutorException {
        try {
            call.run();
            fail("the backend accepted it");
        } catch (ServiceErrorException expected) {
        }
    }

    private static Location location(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }
}
