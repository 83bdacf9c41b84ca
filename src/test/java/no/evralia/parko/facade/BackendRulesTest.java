/*
 * Checks backend rules through the app's facades. One test shows that verifying a client keeps
 * waiting until the SMS arrives. The other shows that a refused late extension marks the parking's
 * stop as confirmed, and that a parking without an end time reports no remaining time. Each test
 * starts from a reset backend, and the second test uses a clock it moves forward itself.
 */
package no.evralia.parko.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.evralia.parko.TestSupport;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.client.verify.ClientVerifyResponse;
import no.evralia.parko.facade.parking.ParkingFacade;
import no.evralia.parko.storage.Settings;
import standin.BackendServer;

/** The backend's rules that the jobs rest on, each seen through the app's own facades. */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest {

    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60000;

    /** Each test starts with the stand-in's switches back to normal. */
    @Before
    public void backend() {
        TestSupport.startBackend();
    }

    /** client/verify is retried while the SMS is on its way. */
    @Test
    public void verifyWaitsForTheSms() throws Exception {
        // A fresh process state with no token stored, so verification starts from nothing.
        TestSupport.newProcess();
        Context context = TestSupport.context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        // The random id is sent with the request and comes back in the SMS text, which ties the
        // two together.
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        // An exception on the other thread cannot reach the test thread, so it is kept here and
        // checked after join.
        AtomicReference<Exception> deliveryFailure = new AtomicReference<>();
        Thread network = new Thread(() -> {
            try {
                Thread.sleep(1000);
                // The SMS is delivered about one second after the thread starts, while
                // verifyClient is already waiting.
                BackendServer.deliverSms(TestSupport.newPhoneNumber(), "1960", "PARKERING auth " + uuid);
            } catch (Exception e) {
                deliveryFailure.set(e);
            }
        });
        long begin = System.currentTimeMillis();
        network.start();
        // Blocks until the backend answers with a token.
        ClientVerifyResponse response = verifyFacade.verifyClient();
        network.join();
        assertNull(deliveryFailure.get());
        // At least 3000 ms must have passed, which shows the call kept waiting instead of
        // answering at once.
        assertTrue("answered before the SMS arrived", System.currentTimeMillis() - begin >= 3000);
        // The token from the answer is also stored in Settings.
        assertEquals(response.getToken(), settings.getToken());
    }

    /**
     * The app's own rules on the backend's answers: a refused extension of an ended parking
     * (TOO_LATE_FOR_TIME_EXTENSION) confirms its stop, and an open-ended parking has no remaining
     * time.
     */
    @Test
    public void tooLateExtensionConfirmsTheStopAndOpenEndedParkingHasNoRemainingTime() throws Exception {
        Settings settings = TestSupport.signIn(TestSupport.newPhoneNumberWithoutCardService());
        // A clock that the test moves by hand, shared with the backend through useClock.
        AtomicLong now = new AtomicLong(System.currentTimeMillis());
        BackendServer.useClock(now::get);
        ParkingFacade parkingFacade = new ParkingFacade(TestSupport.context());
        // Starts a timed parking of 60 minutes.
        parkingFacade.startParking("3001", "AB12345", 60L);
        String timed = settings.getCurrentParking().parkingId;
        // Moving 71 minutes ahead puts the clock 11 minutes past the end of the 60-minute parking.
        now.addAndGet(71 * MINUTE);
        try {
            parkingFacade.extendParking(timed, 15);
            fail("the backend extended a parking that ended too long ago");
        } catch (ServiceErrorException expected) {
        }
        // The refused extension marks the stored parking's stop as confirmed.
        assertTrue(settings.getCurrentParking().isStopConfirmed());

        // A null duration starts an open-ended parking.
        parkingFacade.startParking("3001", "AB12345", null);
        assertTrue(settings.getCurrentParking().isEternal());
        // An open-ended parking reports null, not zero, for its remaining seconds.
        assertNull(parkingFacade.requestStatus(settings.getCurrentParking().parkingId).getTotalSecondsRemaining());
    }
}
