package no.evralia.parko.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tortevio.aquarius.net.evo.RequestExecutorException;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.TestSupport;
import no.evralia.parko.activity.summary.ReceiptSender;
import no.evralia.parko.domain.ParkingHistory;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.client.verify.ClientVerifyResponse;
import no.evralia.parko.facade.parking.ParkingFacade;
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

    /** client/verify is retried while the SMS is on its way. */
    @Test
    public void verifyWaitsForTheSms() throws Exception {
        TestSupport.newProcess();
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
    }

    /**
     * One parking at a time, open-ended ones without remaining seconds, and stop, extend, status,
     * recent, history and receipt agree with the backend's clock and the zone's tariff (36 per
     * hour in zone 3001).
     */
    @Test
    public void cardAndParkingRules() throws Exception {
        Context context = TestSupport.context();
        Settings settings = TestSupport.signIn();
        TestSupport.registerCard(settings);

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
        new ReceiptSender(settings).send("kari@example.com", timed);
        assertTrue(BackendServer.sentReceipts().contains(timed + " kari@example.com"));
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
}
