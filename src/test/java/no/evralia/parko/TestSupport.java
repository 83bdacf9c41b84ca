package no.evralia.parko;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import standin.BackendServer;

/**
 * What the job tests share: the backend stand-in, waiting for the app's background work, and a
 * signed-in, registered user made through the app's own facades in the order the sign-in screens
 * use them.
 */
public final class TestSupport {

    private static final Random RANDOM = new Random();

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in once per JVM and puts its switches back to normal. */
    public static void startBackend() {
        BackendServer.ensureStarted();
        BackendServer.setProtocolRetired(false);
        BackendServer.useClock(null);
    }

    /** A phone number no other test uses (greenpark-onepark is offered first to it). */
    public static String newPhoneNumber() {
        return "+4791" + (100000 + RANDOM.nextInt(900000));
    }

    /** Runs the main looper until done holds (AsyncTasks run on background threads). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Signs a new phone in by SMS (the test plays the phone network), loads its first service's
     * definitions and registers it, as AuthActivity and LoginActivity do.
     */
    public static Settings signIn() throws Exception {
        Context context = context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        BackendServer.deliverSms(newPhoneNumber(), "1960", "PARKERING auth " + uuid);
        String serviceId = verifyFacade.verifyClient().getFirstAvailableParkingService().getId();
        new ClientServicesFacade(context).getClientServices(serviceId);
        ClientServiceRegistration definition = ServiceDefinitionsStore.getRegistrationService(context);
        RegistrationForm form = new RegistrationForm.RegistrationFormBuilder(definition)
                .setName("Kari Nordmann").setStreetAddress("Storgata 1").setZipCode("0155")
                .setCity("Oslo").setEmail("kari@example.com").setRegNumber("AB12345").build();
        new RegistrationFacade(settings).register(form, serviceId);
        settings.setClientSuccessfullyRegistered(true);
        settings.setCurrentParkingServiceId(serviceId);
        return settings;
    }
}
