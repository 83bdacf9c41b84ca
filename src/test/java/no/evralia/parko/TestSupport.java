package no.evralia.parko;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import no.evralia.parko.domain.RegistrationForm;
import no.evralia.parko.domain.services.ClientServiceRegistration;
import no.evralia.parko.facade.account.RegistrationFacade;
import no.evralia.parko.facade.ccpay.CCPayFacade;
import no.evralia.parko.facade.client.services.ClientServicesFacade;
import no.evralia.parko.facade.client.verify.ClientVerifyFacadeImpl;
import no.evralia.parko.facade.settings.UserSettingsFacade;
import no.evralia.parko.service.countdown.CountDownManager;
import no.evralia.parko.storage.Settings;
import no.evralia.parko.storage.clientservice.ServiceDefinitionsStore;
import standin.BackendServer;

/**
 * What the job tests share: the backend stand-in, waiting for the app's background work, and a
 * signed-in, registered user (and a card) made through the app's own facades in the order the
 * sign-in and card screens use them.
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

    /**
     * A phone number no other test uses, starting +4740: bypark-express is offered first to it, a
     * service with no required registration fields and no card needed to park.
     */
    public static String newPhoneNumberWithoutCardService() {
        return "+4740" + (100000 + RANDOM.nextInt(900000));
    }

    /**
     * Robolectric gives each test a new application but keeps the app's singletons, bound to the
     * previous test's one: forgets them, as a new process would.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(Settings.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(CountDownManager.class, "INSTANCE", null);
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
     * Waits until the AsyncTasks the app has started so far (they run one after another) have run
     * and delivered, so that none answers into a later step or test.
     */
    public static void waitForBackgroundTasks() {
        AtomicBoolean reached = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
        waitFor("the app's background tasks", reached::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new signed-in, registered user of greenpark-onepark (see signIn(phone)). */
    public static Settings signIn() throws Exception {
        return signIn(newPhoneNumber());
    }

    /**
     * In a new process, signs the phone in by SMS (the test plays the phone network), loads its
     * first service's definitions and registers it, as AuthActivity and LoginActivity do: with the
     * fields RegistrationActivity asks for when the service requires any, else with an empty form.
     */
    public static Settings signIn(String phone) throws Exception {
        newProcess();
        Context context = context();
        Settings settings = Settings.getInstance(context);
        ClientVerifyFacadeImpl verifyFacade = new ClientVerifyFacadeImpl(settings);
        String uuid = UUID.randomUUID().toString();
        verifyFacade.sendValidationSms(context, uuid);
        BackendServer.deliverSms(phone, "1960", "PARKERING auth " + uuid);
        String serviceId = verifyFacade.verifyClient().getFirstAvailableParkingService().getId();
        new ClientServicesFacade(context).getClientServices(serviceId);
        ClientServiceRegistration definition = ServiceDefinitionsStore.getRegistrationService(context);
        RegistrationForm.RegistrationFormBuilder form = new RegistrationForm.RegistrationFormBuilder(definition);
        if (definition.hasRequiredFields()) {
            form.setName("Kari Nordmann").setStreetAddress("Storgata 1").setZipCode("0155")
                    .setCity("Oslo").setEmail("kari@example.com").setRegNumber("AB12345");
        }
        new RegistrationFacade(settings).register(form.build(), serviceId);
        settings.setClientSuccessfullyRegistered(true);
        settings.setCurrentParkingServiceId(serviceId);
        return settings;
    }

    /** Registers the card 4111111111111111 as the card page and CCActivity do, and stores it. */
    public static void registerCard(Settings settings) throws Exception {
        CCPayFacade cards = new CCPayFacade(settings);
        settings.setCreditCard(cards.finalizeRegistration(Uri.parse(BackendServer.submitCardPage(cards.initAdd(), "4111111111111111", "12/39"))));
    }

    /** registerCard, then writes it to the user's settings on the server, as CCActivity does. */
    public static void registerCardAndSaveUserSettings(Settings settings) throws Exception {
        registerCard(settings);
        boolean[] saved = {false};
        new UserSettingsFacade(settings, () -> saved[0] = true).writeToServer();
        waitFor("the card saved", () -> saved[0]);
    }

    /** The message of the alert dialog on screen; "" while none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.alert_dialog_message_text);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    /** The user's settings as the backend stores them (its JSON answer). */
    public static String serverSettings(Settings settings) throws Exception {
        try (Scanner scanner = new Scanner(new URL("https://api.example/settings/user/cardboard/" + settings.getUserId()).openStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
